/*
 * Sends one HTTP request to a device with Digest credentials taken from a RequestInfo, and returns
 * the response with its body already read into memory. execute builds a client with createClient
 * and a request with buildRequest, runs it, buffers the entity and closes the client; on an
 * IOException it closes or aborts whatever was created.
 */
package com.talbemex.hyuvms.ui.control.devices.config;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.ui.control.devices.config.entity.RequestInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class DeviceHttpClient {
    // Returns null when the request fails; the request and client are then released
    public static HttpResponse execute(RequestInfo requestInfo) {
        CloseableHttpResponse httpResponse = null;
        HttpRequestBase httpRequestBase=null;
        CloseableHttpClient closeableHttpClient=null;
        try {
            closeableHttpClient = createClient(requestInfo);
            httpRequestBase = buildRequest(requestInfo);
            // Buffering copies the body into memory, so callers can still read it after the client
            // is closed just below.
            CloseableHttpResponse response = closeableHttpClient.execute(httpRequestBase);
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            httpResponse = response;
            closeableHttpClient.close();
        } catch (IOException e) {
            if (httpResponse != null) {
                try {
                    httpResponse.close();
                } catch (IOException e2) {
                    Logger.error("HttpCredential", "HttpCredential  " + e2.getMessage());
                }
            }
            // Aborting releases any connection the request still holds.
            if (httpRequestBase != null) {
                httpRequestBase.abort();
            }
            if (closeableHttpClient != null) {
                try {
                    closeableHttpClient.close();
                } catch (IOException e22) {
                    Logger.error("HttpCredential", "HttpCredential  " + e22.getMessage());
                }
            }
        }
        return httpResponse;
    }

    /**
     * Method names match case-sensitively, so "get" or any unknown name falls back to GET; a null
     * method throws from the switch, and execute does not catch that. POST and PUT send the data
     * string as UTF-8 XML, while GET and DELETE send no body.
     */
    private static HttpRequestBase buildRequest(RequestInfo requestInfo) throws UnsupportedEncodingException {
        HttpEntityEnclosingRequestBase request;
        StringEntity stringEntity;
        switch (requestInfo.getMethod()) {
            case "GET":
                return new HttpGet(requestInfo.getUrl());
            case "POST":
                request = new HttpPost(requestInfo.getUrl());
                stringEntity = new StringEntity(requestInfo.getData(), "utf-8");
                stringEntity.setContentType("text/xml; charset=utf-8");
                request.setEntity(stringEntity);
                return request;
            case "PUT":
                request = new HttpPut(requestInfo.getUrl());
                stringEntity = new StringEntity(requestInfo.getData(), "utf-8");
                stringEntity.setContentType("text/xml; charset=utf-8");
                request.setEntity(stringEntity);
                return request;
            case "DELETE":
                return new HttpDelete(requestInfo.getUrl());
            default:
                return new HttpGet(requestInfo.getUrl());
        }
    }

    private static CloseableHttpClient createClient(RequestInfo requestInfo) throws MalformedURLException {
        URL url = new URL(requestInfo.getUrl());
        // Only the connect timeout is set, at 3750 ms; the read timeout is left at the library
        // default.
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(3750).build();
        // Digest authentication for the request's host and port
        CredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
        // A URL with no explicit port gives getPort() of -1, which AuthScope treats as any port,
        // and the null realm matches any realm.
        basicCredentialsProvider.setCredentials(new AuthScope(url.getHost(), url.getPort(), null, "Digest"), new UsernamePasswordCredentials(requestInfo.getUsername(), requestInfo.getPassword()));
        return HttpClients.custom().setDefaultRequestConfig(requestConfig).setDefaultCredentialsProvider(basicCredentialsProvider).build();
    }
}
