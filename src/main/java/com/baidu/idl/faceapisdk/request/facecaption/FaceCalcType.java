/*
 * Integer codes for the calcType field of FaceCaptionParams. They are plain int constants with no
 * enum or range check, so whichever value sits in that field is written to the JSON unchanged.
 */
package com.baidu.idl.faceapisdk.request.facecaption;

/**
 * Values are sent as calcType in FaceCaptionParams, with CALC_SEX_AGE_SMILE as the default.
 */
public class FaceCalcType {
	public static final int NONE=0;
	public static final int DETECT=1;
	public static final int ALIGN=3;
	public static final int EXTRACT_FEATURE=7;
	public static final int CALC_SEX=275;
	public static final int CALC_RACE=1283;
	public static final int CALC_AGE=323;
	public static final int CALC_BEAUTY=307;
	public static final int CALC_SEX_AGE=339;
	/** (1<<8)+11 */ public static final int CALC_SMILE=267;
	public static final int CALC_SEX_AGE_SMILE=347;
	/** (4<<5)+7 */ public static final int CALC_STAR=135;
	/** (8<<5) */ public static final int GET_REF_IMAGE=256;
	

}
