/*
 * Runs one HTTP request per instance and reports the result to a listener on the UI thread. The
 * constructor stores its arguments and picks the listener, either the given one or the Activity
 * itself. When a network is available it starts AsyncHttpRequest with the map's url entry;
 * otherwise it shows an error dialog or completes at once with a null response. The task can show
 * a blocking progress dialog, sends either GET or a form-encoded POST, and passes the body to
 * onTaskCompleted. On any failure it shows an error dialog whose OK button calls onError.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Spanned;

import belletia.quicknews.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RequestApiController {

    private Activity context;
    /**
     * Controls both whether a progress dialog is shown and how the offline case is reported.
     */
    private boolean requestLoading;
    /**
     * Echoed back in every listener call so one listener can tell its requests apart.
     */
    private int requestCode;
    private String method;
    private String message;
    private Spanned messagespan;
    /**
     * Must contain a url entry; every other entry becomes a POST parameter. The task removes url
     * from this same map, so the caller's map is changed too.
     */
    private Map<String, String> map;

    /**
     * Callbacks run on the UI thread. The response is null in the offline no-dialog case, and
     * onError is only ever called with a null object.
     */
    public interface AsyncTaskCompleteListener {

        public void onTaskCompleted(String response, boolean requestLoading, int requestCode);

        public void onError(Object object, boolean requestLoading, int requestCode);
    }

    private AsyncTaskCompleteListener listener;

    /**
     * The shorter constructors pass null for the missing arguments, so the Activity becomes the
     * listener and the default loading text is used.
     */
    public RequestApiController(Activity context, Map<String, String> map, boolean requestLoading, int requestCode, String method) {
        this(context, map, requestLoading, requestCode, method, null);
    }

    public RequestApiController(Activity context, Map<String, String> map, boolean requestLoading, int requestCode, String method, AsyncTaskCompleteListener listener) {
        this(context, map, requestLoading, requestCode, method, listener, null);
    }

    public RequestApiController(Activity context, Map<String, String> map, boolean requestLoading, int requestCode, String method, AsyncTaskCompleteListener listener, String message) {
        this(context, map, requestLoading, requestCode, method, listener, message, null);

    }

    public RequestApiController(Activity context, Map<String, String> map, boolean requestLoading, int requestCode, String method, AsyncTaskCompleteListener listener, String message, Spanned messagespan) {
        PreferenceManager
                .getDefaultSharedPreferences(context);
        this.map = map;
        this.context = context;
        this.requestLoading = requestLoading;
        this.requestCode = requestCode;
        this.method = method;
        this.message = message;
        this.messagespan = messagespan;
        if (listener != null) {
            this.listener = listener;
        } else {
            // Without an explicit listener, the Activity must implement AsyncTaskCompleteListener,
            // or this cast throws ClassCastException.
            this.listener = (AsyncTaskCompleteListener) context;
        }
        // The request starts inside the constructor, so creating an instance is enough to send it;
        // every field must be assigned before this point.
        if (Utils.isNetworkAvailable(context)) {
            new AsyncHttpRequest().execute(map.get("url"));
        } else {
            if (requestLoading) {
                showInternetNotAvailDialog(context.getString(R.string.connection_lost_message));
            } else {
                // When offline with no loading dialog, the listener gets a null response
                // immediately instead of onError.
                this.listener.onTaskCompleted(null, requestLoading, requestCode);
            }
        }

    }

    /**
     * onError is called only from the OK button, so dismissing the dialog any other way reports
     * nothing to the listener.
     */
    public void showInternetNotAvailDialog(String message) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.connection_error_title)).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onError(null, requestLoading, requestCode);
                    }
                }).show();
    }

    /**
     * Inner class, so it reads the outer request's map, method, flags and listener directly.
     */
    class AsyncHttpRequest extends AsyncTask<String, Void, String> {
        private static final char PARAMETER_DELIMITER = '&';
        private static final char PARAMETER_EQUALS_CHAR = '=';
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // message takes precedence over messagespan, and Loading... is used when neither is
            // given. The dialog cannot be cancelled, so the screen stays blocked until
            // onPostExecute dismisses it.
            if (requestLoading) {
                pDialog = new ProgressDialog(context);
                if (message != null) {
                    pDialog.setMessage(message);
                } else if (messagespan != null) {
                    pDialog = ProgressDialog.show(context, "", messagespan);
                } else {
                    pDialog.setMessage("Loading...");
                }
                pDialog.setCancelable(false);
                pDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {

            // Drops url so it is not sent as a parameter; the URL itself arrives as urls[0].
            map.remove("url");
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Only the exact string GET connects without a body, and then the remaining map
                // entries are not sent, so the URL must already carry any query. Any other method
                // value is sent as POST.
                if (method.equals("GET")) {
                    conn.connect();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(urls[0] + "?");
                    int count = 0;
                    for (String key : map.keySet()) {
                        count++;
                        if (map.size() == count) {
                            if (map.get(key) != null && !map.get(key).equals("")) {
                                sb.append(key + "=" + map.get(key));
                            } else {
                                sb.append(key + "=");
                            }

                        } else {
                            if (map.get(key) != null && !map.get(key).equals("")) {
                                sb.append(key + "=" + map.get(key) + "&");
                            } else {
                                sb.append(key + "=" + "&");
                            }
                        }
                    }

                    // Builds the form body from the map, which no longer holds url.
                    String postParameters = createQueryStringForParameters(map);

                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    // The fixed length is the byte count in the default charset, matching what
                    // PrintWriter writes; it must be set before the output stream is opened.
                    conn.setFixedLengthStreamingMode(postParameters.getBytes().length);
                    //send the POST out
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    PrintWriter out = new PrintWriter(conn.getOutputStream());
                    out.print(postParameters);
                    out.close();
                }
                //start listening to the stream
                //   Testing the response

                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200, including other 2xx codes, yields null, which
                    // onPostExecute reports with the timeout dialog.
                    return null;
                }
                //Below is the content from the url
                return getContent(conn.getInputStream());

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a missing url entry, also yields null and the same
                // timeout dialog.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (requestLoading && pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (result != null) {
                try {
                    System.out.println("Responce ---> " + result);
                    // Exceptions thrown by the listener are caught and printed, so a failing
                    // handler does not crash the task.
                    listener.onTaskCompleted(result, requestLoading, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Null covers both non-200 responses and exceptions; the dialog's OK then reports
                // onError.
                showInternetNotAvailDialog(context.getString(R.string.connection_timeout));
            }
            super.onPostExecute(result);
        }

        /**
         * Joins name=value pairs with & in the map's iteration order, URL-encoding only the
         * values. For example, a map iterating a to x y then b to 1 gives a=x+y&b=1. A null map
         * gives the empty string.
         */
        public String createQueryStringForParameters(Map<String, String> parameters) {
            StringBuilder parametersAsQueryString = new StringBuilder();
            if (parameters != null) {
                boolean firstParameter = true;
                //iterating through the hashmap and add results to string

                for (String parameterName : parameters.keySet()) {
                    if (!firstParameter) {
                        parametersAsQueryString.append(PARAMETER_DELIMITER);
                    }
                    parametersAsQueryString.append(parameterName)
                            .append(PARAMETER_EQUALS_CHAR)
                            .append(URLEncoder.encode(parameters.get(parameterName)));
                    firstParameter = false;
                }
            }
            return parametersAsQueryString.toString();
        }

        //Following funtion is to read the contents from the url
        private String getContent(InputStream is) throws IOException {
            // Decodes with the default charset and joins lines without separators, so a body with
            // lines a and b becomes ab.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String data = "";
            StringBuilder sb = new StringBuilder();
            while ((data = br.readLine()) != null) {
                sb.append(data);
            }

            data = sb.toString();
            is.close();
            br.close();
            //returnihg the data
            return data;
        }
    }

}
