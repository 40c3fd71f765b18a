/*
 * A response that adds a list of SimilarCase entries and an otherCountries flag to the header,
 * error and success values its constructor hands on to AbstractResponse.
 */
package com.britebex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GETSimilarCaseResponse extends AbstractResponse implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected List<SimilarCase> similarCaseList;
	protected boolean otherCountries;

	public GETSimilarCaseResponse() {
		super();
	}

	public GETSimilarCaseResponse(USCISHeader uscisHeader, Error error, boolean success, List<SimilarCase> similarCaseList,
			boolean otherCountries) {
		super(uscisHeader, error, success);
		this.similarCaseList = similarCaseList;
		this.otherCountries  = otherCountries;
	}

	/**
	 * There is no setter, so callers fill the list through this returned reference, which is
	 * created empty on first call when the field is null.
	 */
	public List<SimilarCase> getSimilarCaseList() {
		if (similarCaseList == null) {
			similarCaseList = new ArrayList<SimilarCase>();
		}
		return similarCaseList;
	}

	public boolean isOtherCountries() {
		return otherCountries;
	}

	public void setOtherCountries(boolean otherCountries) {
		this.otherCountries = otherCountries;
	}

}
