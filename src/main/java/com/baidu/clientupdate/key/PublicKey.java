/*
 * Returns one fixed string that is embedded in the class; the method takes no input, keeps no
 * state and gives the same value on every call.
 */
package com.baidu.clientupdate.key;

public class PublicKey {

	public static String get() {
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtldeJpZSHSdhmFs1F9oO8lr+XXA8gDzJ1AQqcIKUjMGPV2hqxeZTgXK6bKFyZFofHpFjVJQRaxnfrsdRLU0mu8WMauZqorZOSTMLzAv6lOF1jz9of+vRe+jtOElqyU+NJzOpEHbyyda0+P3uv3v1ppOyhtkpnefKNhlGQA9n3Hhm0saibSOuCsL9LUtWOoKk0xAsIcaoWBoIRLmCyCINk53QUeU7jpMFvbXBWD7P+r3VO/xc1XX9osbttRu8LVH7+eoszaWFTmWL4CfcnAO5RRlCrEbHc8S5Askie1EB02lf+NuvSI8gVRZ+zidpRZea1CvPDcuq5+fsW7zJuDl1awIDAQAB";
	}

}
