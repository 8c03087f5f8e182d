/*
 * Pairs a network call's response text with an optional ErrorCode; hasError is true exactly when a
 * non-null error has been set.
 */
package domainobjects;

import enums.ErrorCode;

public class NetworkReturnStatus {
	private ErrorCode mError = null;
	private String mResponse;
	
	public void setError(ErrorCode e){
		this.mError = e; 
	}
	
	public ErrorCode getError(){
		return mError;
	}
	
	public boolean hasError(){
		return mError == null ? false : true; 
	}
	
	public void setResponse(String s){
		this.mResponse = s; 
	}
	
	public String getResponse(){
		return this.mResponse;
	}
}
