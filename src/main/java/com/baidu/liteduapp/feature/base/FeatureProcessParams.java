/*
 * Holds the per-request values that travel with an image into IFeature.process and come back in
 * each OnResultCallback call, so a listener can tell which request an answer belongs to.
 * FaceFeature reads the uid from it.
 */
package com.baidu.liteduapp.feature.base;

public class FeatureProcessParams {
    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Every field starts at 0 or an empty string, so getters on a fresh object return non-null
     * values until a setter stores null.
     */
    private int requestId = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id = "";
    
  	private String uid = "";
  	private String featureName = "";
  	private String imageurl = "";

  	public String getUid() {
  		return uid;
  	}

  	public void setUid(String uid) {
  		this.uid = uid;
  	}

  	public String getFeatureName() {
  		return featureName;
  	}

  	public void setFeatureName(String featureName) {
  		this.featureName = featureName;
  	}

  	public String getImageurl() {
  		return imageurl;
  	}

  	public void setImageurl(String imageurl) {
  		this.imageurl = imageurl;
  	}

  	private String recogSource = "";

	public String getRecogSource() {
		return recogSource;
	}

	public void setRecogSource(String recogSource) {
		this.recogSource = recogSource;
	}
}
