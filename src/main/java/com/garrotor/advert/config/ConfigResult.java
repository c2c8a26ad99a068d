package com.garrotor.advert.config;

/**
 * Outcome of a configuration fetch: status -1 failed, 0 new configuration stored, 1 unchanged.
 */
public class ConfigResult {
    private int status;
    private String error;
    private String rawResponse;
    private AdSettings config;
    private int errorCode;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public AdSettings getConfig() {
        return config;
    }

    public void setConfig(AdSettings config) {
        this.config = config;
    }

    /**
     * @return the status code of the server's answer; above 0 is an error
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isFailure() {
        return status < 0;
    }
}
