/*
 * A request carrying only the header and a list of USCISCase entries. The getter replaces null
 * with a new empty ArrayList and returns that same instance on each call, so additions made
 * through it stay in the request.
 */
package com.britebex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class POSTCaseData extends AbstractRequest implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected List<USCISCase> uscisCaseList;

	public POSTCaseData(){}

	public POSTCaseData(USCISHeader uscisHeader, List<USCISCase> uscisCaseList) {
		super(uscisHeader);
		this.uscisCaseList = uscisCaseList;
	}

	public List<USCISCase> getUscisCaseList() {
		if (uscisCaseList == null) {
			uscisCaseList = new ArrayList<USCISCase>();
		}
		return uscisCaseList;
	}
}
