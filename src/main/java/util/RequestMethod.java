package util;

/*
    The HTTP request method.
 */
public enum RequestMethod { GET, POST, DELETE, MULTIPART }
