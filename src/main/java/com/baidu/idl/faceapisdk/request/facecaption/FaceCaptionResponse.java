/*
 * Innermost caption reply read by Gson from the _ret object; jsonRet is kept as a plain string
 * rather than parsed.
 */
package com.baidu.idl.faceapisdk.request.facecaption;

public class FaceCaptionResponse {
	public int errno;
	public String errmas;
	
	public String querysign;
	
	public String jsonRet;
	
	@Override
	public String toString() {
		return "FaceCaptionResponse [errno=" + errno + ", errmas=" + errmas
				+ ", querysign=" + querysign + ", jsonRet=" + jsonRet + "]";
	}
		
}
