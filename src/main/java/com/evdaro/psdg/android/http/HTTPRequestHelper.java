package com.evdaro.psdg.android.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class HTTPRequestHelper {


    public static final String MIME_TEXT_PLAIN = "text/plain";

    
    public static final String MIME_FORM_ENCODED = "application/x-www-form-urlencoded";

    public static final String HTTP_PROTOCOL_ERROR = "HTTP protocol error: ";

    private static final int POST_TYPE = 1;

    private static final int GET_TYPE = 2;

    private static final String ENCODING_TYPE_GZIP = "gzip";

    private static final String CONTENT_TYPE = "Content-Type";

    private static final String ACCEPT_ENCODING = "Accept-Encoding";

    private static final String CONTENT_ENCODING = "Content-Encoding";

    private static final int HTTP_TIMEOUT = 30000;

    private static int timeOutDuration = -1;

    public static Logger log = Logger.getLogger(HTTPRequestHelper.class);
    
    /**
     * Set the request timeout, in seconds.
     * 
     * @param seconds
     *            The timeout period, in seconds.
     *            
     */
    public static void setRequestTimeout(int seconds) {
        // Stored in milliseconds, e.g. 45 seconds gives 45000; applies only to the connect timeout
        // and is reset to -1 after each readResult.
        timeOutDuration = (seconds * 1000);
        Log.d("HTTPRequestHelper", "Timeout was set: " + (seconds * 1000));
    }

    /**
     * A hostname verifier that delegates to the platform default verifier.
     */
    private static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Defers every check to the platform default verifier as read at call time.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private static HostnameVerifier sHostNameVerifier = null;

    /**
     * Receives the number of bytes read each time a chunk of the response
     * has been read.
     */
    public interface ProgressMonitor {

        public void updateProgress(int num);
    }

    /**
     * Prepares a GET request for use.
     * 
     * @param stringUrl
     *            The URL to prepare.
     * 
     * @exception IOException
     *                If we have trouble with the preparation.
     * 
     * @return A prepared request
     */
    public static HttpURLConnection prepareGetRequest(String stringUrl)
            throws IOException {
        URL url = new URL(stringUrl);

        // Disable HTTP keep-alive
        System.setProperty("http.keepAlive", "false");
        URLConnection request = url.openConnection();

        String protocol = url.getProtocol();
        // A custom verifier is set only for https connections and only when one has been assigned.
        if ((sHostNameVerifier != null) && "https".equals(protocol.toLowerCase(Locale.getDefault()))
                && (request instanceof HttpsURLConnection)) {
            HttpsURLConnection httpsRequest = (HttpsURLConnection) request;
            httpsRequest.setHostnameVerifier(sHostNameVerifier);
        }

        // Throws ClassCastException for URLs whose connection is not HTTP or HTTPS.
        HttpURLConnection httpRequest = (HttpURLConnection) request;

        // Accept gzipped responses
        httpRequest.setRequestProperty(ACCEPT_ENCODING,
                ENCODING_TYPE_GZIP);

        // Declare the request content as gzipped
        httpRequest
                .setRequestProperty(CONTENT_ENCODING, ENCODING_TYPE_GZIP);

        // Set io params

        httpRequest.setConnectTimeout((timeOutDuration != -1) ? timeOutDuration
                : HTTP_TIMEOUT);

        // The read timeout is always 30 seconds; the configured value covers only connecting.
        httpRequest.setReadTimeout(HTTP_TIMEOUT);

        // Don't cache the response
        httpRequest.setUseCaches(false);
        httpRequest.setRequestProperty("connection", "close");

        return httpRequest;
    }

    /**
     * Prepares a POST request for use.
     * 
     * @param stringUrl
     *            The URL to prepare.
     * 
     * @exception IOException
     *                If we have trouble with the preparation.
     * 
     * @return A prepared request
     */
    public static HttpURLConnection preparePostRequest(String stringUrl)
            throws IOException {
        URL url = new URL(stringUrl);

        // Disable HTTP keep-alive
        System.setProperty("http.keepAlive", "false");
        URLConnection request = url.openConnection();

        if ((sHostNameVerifier != null)
                && url.getProtocol().toLowerCase(Locale.getDefault()).equals(
                        "https") && (request instanceof HttpsURLConnection)) {
            HttpsURLConnection httpsRequest = (HttpsURLConnection) request;
            httpsRequest.setHostnameVerifier(sHostNameVerifier);
        }

        HttpURLConnection httpRequest = (HttpURLConnection) request;

        httpRequest.setRequestProperty(CONTENT_TYPE, MIME_TEXT_PLAIN);

        // Accept gzipped responses
        httpRequest.setRequestProperty(ACCEPT_ENCODING,
                ENCODING_TYPE_GZIP);

        // Declare the request content as gzipped
        httpRequest
                .setRequestProperty(CONTENT_ENCODING, ENCODING_TYPE_GZIP);

        // Set io params

        httpRequest.setConnectTimeout((timeOutDuration != -1) ? timeOutDuration
                : HTTP_TIMEOUT);

        httpRequest.setReadTimeout(HTTP_TIMEOUT);

        // Enable input so we can read results
        httpRequest.setDoInput(true);

        // Send the data
        httpRequest.setDoOutput(true);

        // Don't cache the response
        httpRequest.setUseCaches(false);
        httpRequest.setRequestProperty("connection", "close");
        return httpRequest;
    }

    /**
     * Writes data to the http request.
     * 
     * @param httpRequest
     *            The request to which the data is added.
     * 
     * @param data
     *            The data to be added.
     * 
     * @exception IOException
     *                Exception dealing with I/O.
     */
    public static void writePostData(HttpURLConnection httpRequest,
            String data) throws IOException {
        int dataLength = data.length();
        DataOutputStream dataOs = null;

        try {
            // use chunked streaming mode with the data length as chunk size
            httpRequest.setChunkedStreamingMode(dataLength);

            // Pass the data gzipped to the service
            dataOs = new DataOutputStream(new GZIPOutputStream(httpRequest.getOutputStream()));
            // The text is sent as UTF-8 bytes.
            dataOs.write(data.getBytes("UTF-8"));

            dataOs.flush();

            dataOs.close();

        } finally {
            if (dataOs != null) {
                dataOs.close();
            }
        }
    }

    public static void writePostData(HttpURLConnection httpRequest,
            byte[] gzippedData) throws IOException {
        // Chunk size is the uncompressed length; the bytes are compressed on the way out, so the
        // name describes output, not input.
        int dataLength = gzippedData.length;
        OutputStream dataOs = null;

        try {
            // use chunked streaming mode with the data length as chunk size
            httpRequest.setChunkedStreamingMode(dataLength);

            // Pass the data gzipped to the service
            dataOs = new GZIPOutputStream(httpRequest.getOutputStream());
            dataOs.write(gzippedData);

            dataOs.flush();

            // Closing the gzip stream writes its trailer; the second close in finally is then a
            // no-op.
            dataOs.close();

        } finally {
            if (dataOs != null) {
                dataOs.close();
            }
        }
    }

    /**
     * Reads data from the http response.
     * 
     * @param httpRequest
     *            The request from which the data is read.
     * @return The http response
     * @exception IOException
     *                Exception dealing with I/O.
     */
    public static byte[] readResult(HttpURLConnection httpRequest)
            throws IOException {
        return readResult(httpRequest, null);
    }

    /**
     * Reads data from the http response and resets the request timeout.
     * 
     * @param httpRequest
     *            The request from which the data is read.
     * @param monitor
     *            The monitor to update from.
     * @return The http response, unzipped if it was gzipped
     * @exception IOException
     *                Exception dealing with I/O.
     */
    public static byte[] readResult(HttpURLConnection httpRequest,
            ProgressMonitor monitor) throws IOException {
        InputStream in = null;
        byte[] result;
        try {
            // Your application should read the response stream quickly to avoid
            // leaving the connected service hanging in an "open" state. It's a
            // resource management thing.

            // Get a handle to the inputstream.
            in = httpRequest.getInputStream();

            // If the service tells us that we'll have a gzipped response, make
            // sure to gunzip it before reading from the stream.
            if (ENCODING_TYPE_GZIP.equals(httpRequest
                    .getContentEncoding())) {
                // Get our stream as a gunzip stream
                in = new GZIPInputStream(new BufferedInputStream(in));
            }

            // Pull the response data into a byte array so we can parse the
            // result.
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[8192];
            int bytesRead = in.read(buffer);

            // Read in response data
            while (bytesRead > 0) {
                dataStream.write(buffer, 0, bytesRead);

                if (monitor != null) {
                    monitor.updateProgress(bytesRead);
                }

                // Read ahead so the read buffer stays full.
                bytesRead = in.read(buffer);
            }

            result = dataStream.toByteArray();
        } finally {
            // Close the stream.
            if (in != null) {
                in.close();
            }
        }
        // Clearing the timeout makes a set timeout apply to one request cycle; it is skipped if
        // reading throws.
        timeOutDuration = -1;
        return result;
    }

    /** Response handler. */
    private final ResponseHandler<String> m_responseHandler;

    /**
     * Constructor.
     * 
     * @param responseHandler
     *            invoked to process the result of the request.
     */
    public HTTPRequestHelper(ResponseHandler<String> responseHandler) {
        m_responseHandler = responseHandler;

    }

    public String performGet(String url, String username, String password,
            Map<String, String> type) {

        return performRequest(null, url, username, password, type, null,
                null, GET_TYPE);

    }

    public String performPost(String contentType, String url,
            String username, String password, Map<String, String> type,
            Map<String, String> params, String data) {
        // contentType not set, set default
        if (contentType != null) {
            return performRequest(contentType, url, username, password,
                    type, params, data, POST_TYPE);
        } else {
            return performRequest(MIME_FORM_ENCODED, url, username, password,
                    type, params, data, POST_TYPE);
        }
    }

    /**
     * Private method that handles all request calls. If user and password != null
     * then the method will be attempted with basic authentication.
     * @param url
     * @param user
     * @param password
     * @return response from HTTP REQUEST method
     */
    private String performRequest(String contentType, String url,
            String user, String password, Map<String, String> type,
            Map<String, String> params, String data, int requestType) {
        String xmlResults = null;
        log.debug(" making HTTP request to url - " + url);
        // A new client per call; its connection manager is shut down in finally, so nothing is
        // reused between requests.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            // Add credentials
            if (user != null && password != null) {

                log.debug(" user and pass present, adding credentials to request");
                httpclient.getCredentialsProvider().setCredentials(
                        AuthScope.ANY,
                        new UsernamePasswordCredentials(user, password));

            }

            final Map<String, String> sendHeaders = new HashMap<String, String>();

            // add headers to string map
            if (type != null && type.size() > 0) {

                sendHeaders.putAll(type);

            }

            // add the content type, if post mode
            if (requestType == POST_TYPE) {

                sendHeaders.put(CONTENT_TYPE, contentType);

            }

            // add headers, check for duplicates
            if (sendHeaders.size() > 0) {

                httpclient.addRequestInterceptor(new HttpRequestInterceptor() {

                    public void process(HttpRequest request, HttpContext context)
                            throws HttpException, IOException {

                        for (String key : sendHeaders.keySet()) {

                            // Headers already on the request, such as ones set by the client or
                            // entity, are not added again.
                            if (!request.containsHeader(key)) {

                                HTTPRequestHelper.log.debug(" adding header: " + key + " | "
                                        + sendHeaders.get(key));

                                request.addHeader(key, sendHeaders.get(key));

                            }

                        }

                    }

                });

            }

            // perform POST request
            if (requestType == POST_TYPE) {

                log.debug(" performRequest POST to url: " + url
                        + "\n-------------------"
                        + "\n body: " + data);

                HttpParams httpParams = new BasicHttpParams();
                
                // Redirects are off only for POST, so a 302 reaches the response handler, which
                // reports it as "302 location".
                httpParams.setParameter("http.protocol.handle-redirects", false);
                
                // turn off redirects
                httpclient.setParams(httpParams);
                
                // create POST
                HttpPost httppost = new HttpPost(url);

                // set data post manually
                if (data != null) {

                    // set entity body
                    HttpEntity entity;

                    try {

                        // set body data
                        entity = new StringEntity(data, contentType, "UTF-8");
                        httppost.setEntity(entity);

                        // catch any errors
                    } catch (UnsupportedEncodingException e1) {

                        log.error("Unsupported encoding exception ", e1);

                    } catch (Exception e2) {

                        log.error(e2.getMessage(), e2);

                    }

                } else {

                    List<NameValuePair> postDataNVPS = null;

                    // add parameters to POST
                    if (params != null && params.size() > 0) {

                        postDataNVPS = new ArrayList<NameValuePair>();

                        for (String key : params.keySet()) {
                            log.debug(" adding param: "
                                    + key + " | " + params.get(key));
                            postDataNVPS.add(new BasicNameValuePair(key, params
                                                    .get(key)));

                        }

                    }

                    // set params before execution
                    if (postDataNVPS != null) {

                        try {
                            httppost.setEntity(new UrlEncodedFormEntity(
                                    postDataNVPS, "UTF-8"));

                        } catch (UnsupportedEncodingException e1) {

                            log.error("UnsupportedEncodingException ", e1);

                        } catch (Exception e2) {

                            log.error(e2.getMessage(), e2);

                        }
                    }

                }

                try {
                    // Errors yield a null result rather than an exception to the caller.
                    xmlResults = execute(httpclient, httppost);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }

                // perform GET request
            } else if (requestType == GET_TYPE) {
                log.debug("Perfoming get to " + url);
                HttpGet httpget = new HttpGet(url);

                try {
                    xmlResults = execute(httpclient, httpget);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }

        } finally {

            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }

        }
        return xmlResults;
    }

    /**
     * Utility makes request to url provided and executes response. Sets the xml
     * results value with the response returned.
     * 
     * @param httpclient
     *            - the HTTP client
     * @param request
     *            - the request to execute
     */
    private String execute(org.apache.http.client.HttpClient httpclient, HttpRequestBase request) {

        log.debug(" execute invoked");

        // Synthetic 500 response handed to the handler on failure, with the exception message as
        // reason phrase; the handler's return value is discarded and null is returned.
        BasicHttpResponse response = new BasicHttpResponse(
                new ProtocolVersion("HTTP_ERROR", 1, 1), 500, "ERROR");

        String xmlResults;

        try {

            xmlResults = httpclient.execute(request,
                    m_responseHandler);
            log.debug(" request completed");

        } catch (Exception e) {

            log.error("HTTP Client Exception ", e);
            try {
            	
                // call the handler with an error response
                response.setReasonPhrase(e.getMessage());
                m_responseHandler.handleResponse(response);
                xmlResults = null;

            } catch (Exception e2) {

                log.error("HTTP Response Handler Exception ", e2);
                xmlResults = null;

            }
        }
        return xmlResults;
    }

    /**
     * Utility to get a response handler instance for the request.
     * 
     * @param requestUrl
     *            - url to perform request to
     * 
     * @return A response handler.
     */
    public static ResponseHandler<String> getResponseHandlerInstance(final String requestUrl) {
        
        // create new response handler instance to return
        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response)
                    throws IOException {
                String result = null;

                // get status line
                StatusLine status = response.getStatusLine();

                // report the status line
                log.debug(" requestUrl - " + requestUrl);

                log.debug(" statusCode - " + status.getStatusCode());
                log.debug(" statusReasonPhrase - "
                        + status.getReasonPhrase());

                // capture status code
                int statusCode = status.getStatusCode();

                // get handle to any location header
                Header locationHeader;

                // handle if the response code is a 302 redirect.
                if (statusCode == 302) {

                    locationHeader = response.getFirstHeader("location");
                    if (locationHeader != null) {

                        result = "302"
                                + " "
                                + locationHeader.getValue();
                        log.debug(" redirected to - "
                                + result);

                    }

                // if status code is success, return response as String
                } else if (statusCode >= 200 && statusCode < 300) {

                    // get the response entity
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {

                        try {

                            // stream the content entity into a String buffer
                            InputStream inputStream = entity.getContent();
                            result = inputStreamToString(inputStream);

                        } catch (IOException e) {

                            log.error("IO Exception ", e);
                            throw e;

                        }

                    } else {

                    	// A 2xx response without an entity returns null.
                    	log.warn(" empty response entity, HTTP error occurred");

                    }

                } else { // log error

                    // grab any location header that was set
                    locationHeader = response.getFirstHeader("location");
                    // log the status line error
                    StringBuilder msg = new StringBuilder(
                            HTTP_PROTOCOL_ERROR);

                    msg.append(statusCode);

                    if (locationHeader != null) {
                        msg.append(" ").append(locationHeader.getValue());
                    }

                    // Non-2xx, non-302 responses return the error prefix plus the code and any
                    // location, e.g. "HTTP protocol error: 404".
                    result = msg.toString();

                }
                return result;
            }
        };
        return responseHandler;
    }

    /**
     * Utility converts an InputStream to a String.
     * 
     * @param inputStream
     * @return result - the string representation of the stream
     */
    public static String inputStreamToString(InputStream inputStream)
            throws IOException {

        // get a handle to the stream reader
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        // print each line and append to return string buffer, iterate until
        // end
        while ((line = br.readLine()) != null) {

            // Every line, including the last, gets a newline, so "\r\n" endings and a missing
            // final newline are normalized to "\n".
            sb.append(line + '\n');

        }

        // close stream and return String
        br.close();
        return sb.toString();
    }

}
