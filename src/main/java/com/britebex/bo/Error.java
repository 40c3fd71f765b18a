package com.britebex.bo;

import java.io.Serializable;

/*An error the USCIS server reports in a response*/
public class Error implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public Error() {}
}
