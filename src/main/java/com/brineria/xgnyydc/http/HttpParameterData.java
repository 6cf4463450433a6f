/*
 * Plain holder for a request parameter string plus four file-related strings, all public and set
 * only through the constructors.
 */
package com.brineria.xgnyydc.http;

public class HttpParameterData {
    public String parameterString;
    public String typeofFile;
    public String filename;
    public String filetext;
    public String fullname;

    /**
     * Shortcut for a parameter with no file: the four file fields are set to empty strings, not
     * null.
     */
    public HttpParameterData(String parameterString){
        this(parameterString,"","","","");
    }

    public HttpParameterData(String parameterString,String typeofFile,String filename,String filetext,String fullname){
        this.parameterString=parameterString;
        this.typeofFile=typeofFile;
        this.filename=filename;
        this.filetext=filetext;
        this.fullname=fullname;
    }
}
