/*
 * Shared string constants: intent extra keys, request parameter keys, the API base path and HTTP
 * method names.
 */
package util;

public class AppConstant {

    public static final String EXTRA_TYPE="type";


    public static final String API_URL_BASEPATH="http://news.example/api/index.php";
    public static final String EXTRA_ACT="act";

    public static final String M_GET = "GET";
    public static final String M_POST = "POST";

    public static final String EXTRA_LNG="lng";
}
