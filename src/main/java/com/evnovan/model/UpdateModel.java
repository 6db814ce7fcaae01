package com.evnovan.model;

/**
 * Plain data holder whose getters add no defaults, so unset strings stay null and visibility
 * depends only on the visible flag.
 */
public class UpdateModel implements IModelVisible {
    public boolean visible;
    public ContentModel content;
    public boolean forceUpdate;
    public int updateType;
    public String md5;
    public String fileName;
    public String url;
    public int versionCode;

    @Override
    public boolean isVisible() {
        return visible;
    }

    public ContentModel getContent() {
        return content;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
