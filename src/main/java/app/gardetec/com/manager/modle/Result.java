package app.gardetec.com.manager.modle;

import java.util.List;

/**
 * The manager module's answer envelope, filled by ResultParser from the keys in Param. data holds
 * the entities of the class the parser was given.
 */
public class Result {
    public String status;
    public int statusCode;
    public String statusMsg;
    public int total;
    public int page;
    public int pageSize;
    public List<Object> data;

    public List<Object> getData() {
        return data;
    }
}
