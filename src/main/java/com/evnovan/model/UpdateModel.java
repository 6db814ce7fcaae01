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
    public String url;
    public String lineVersion;
    public String fileName;
    public int showNum;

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

    public String getLineVersion() {
        return lineVersion;
    }

    public String getFileName() {
        return fileName;
    }

    public int getShowNum() {
        return showNum;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** How many times the update dialog may show for one line version ("showNum"). */
    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /** Versions behind the line version ("differenceNum"); 0 shows the force update dialog. */
    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setContent(ContentModel content) {
        this.content = content;
    }

    /** The line version ("lineVersion"), compared with the one last shown. */
    public void setLineVersion(String lineVersion) {
        this.lineVersion = lineVersion;
    }

    /** The apk download URL ("url"). */
    public void setUrl(String url) {
        this.url = url;
    }

    /** The file name the apk is saved under ("name"). */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
