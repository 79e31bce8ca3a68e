/*
 * Serializable description of one upload: the local File, the address string it is sent to, and
 * the name it is sent under.
 */
package com.daldedex.oa.base.entity;

import java.io.File;
import java.io.Serializable;

public class UploadFile implements Serializable{

    private static final long serialVersionUID = 1L;


    private File file;     //文件
    private String api;          //网络连接地址
    private String FileName;     //发送过去的名称

    public File getFile() {
        return file;
    }
    public void setFile(File file) {
        this.file = file;
    }
    public String getApi() {
        return api;
    }
    public void setApi(String api) {
        this.api = api;
    }
    public String getFileName() {
        return FileName;
    }
    public void setFileName(String fileName) {
        FileName = fileName;
    }
    /**
     * A static accessor that exposes the fixed serialVersionUID, whose value is 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
