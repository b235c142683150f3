package unnamed;

import io.ably.lib.http.Http;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Param;

import java.util.regex.Pattern;

/**
 * An API request whose responses are returned as pages.
 */
public final class ApiRequest implements ResponseHandler {
    public static final Pattern LINK_PATTERN = Pattern.compile("");
    public static final Pattern PARAM_PATTERN = Pattern.compile("");

    /* HTTP executor that runs this request */
    public final Http http;
    /* Path fragment of URL for this request */
    public final String path;
    /** Query parameters, if any */
    public final Param[] queryParams;
    /** Header parameters, if any */
    public final Param[] headerParams;
    /** Response message content handler */
    public final ResponseBodyHandler bodyHandler;

    /**
     * Constructs an ApiRequest instance.
     */
    public ApiRequest(Http http, String path, Param[] headerParams, Param[] queryParams, ResponseBodyHandler bodyHandler) {
        this.http = http;
        this.path = path;
        this.queryParams = queryParams;
        this.headerParams = headerParams;
        this.bodyHandler = bodyHandler;
    }

    /**
     * Get this request as a RequestTask run on the client's Http.
     * @return the task
     */
    public final RequestTask createObservable() {
        Object defaultValue = RequestTask.DEFAULT;
        RequestAction action = new RequestAction(9, this, this);
        HttpRequest request = new HttpRequest(http, action);
        return new RequestTask(request, 8);
    }

    @Override
    public final Object handleResponse(HttpResponse response, ErrorInfo error) throws AblyException {

        /* throw to indicate failed request */
        if(error != null)
            throw AblyException.fromErrorInfo(error);

        /* if successful, handle the response and return a page */
        Object[] result = bodyHandler.handleResponseBody(response.contentType, response.body);

        return new ApiPage(this, result, response.getHeader("Link"));
    }
}
