/*
 * Builds Feign HTTP clients for interfaces that extend Api. It starts from a Feign builder set up
 * with OkHttp as the transport, Gson encoding and decoding, the given timeouts and SLF4J logging.
 * The other methods change that one shared builder and the base path and return this so calls can
 * be chained. They must run before buildClient, which reads both when it is called.
 */
package com.calnelor.general.okhttp.client;

import feign.Feign;
import feign.Request;
import feign.RequestInterceptor;
import feign.gson.GsonDecoder;
import feign.gson.GsonEncoder;
import feign.slf4j.Slf4jLogger;

import okhttp3.OkHttpClient;

public class ApiClient {
  public interface Api {

  }

  private Feign.Builder feignBuilder;
  private String basePath = "http://localhost:8090";


  public ApiClient(Request.Options options, OkHttpClient okHttpClient){
    this.feignBuilder = Feign.builder()
        .client(new feign.okhttp.OkHttpClient(okHttpClient))
        .encoder(new GsonEncoder())
        .decoder(new GsonDecoder())
        .options(options)
        .logger(new Slf4jLogger());
  }

  public ApiClient basePath(String basePath) {
    this.basePath = basePath;
    return this;
  }



  public ApiClient requestInterceptor(RequestInterceptor requestInterceptor) {
    feignBuilder.requestInterceptor(requestInterceptor);
    return this;
  }

  /**
   * Each call makes a new client aimed at the current basePath, so setter calls made afterwards do
   * not change clients already built.
   */
  public <T extends Api> T buildClient(Class<T> clientClass) {
    return feignBuilder.target(clientClass, basePath);
  }



  /**
   * Only sets the error decoder on the shared builder and returns this.
   */
  public ApiClient getFeignBuilder(FeignErrorDecoder feignErrorDecoder){
    feignBuilder.errorDecoder(feignErrorDecoder);
    return this;
  }
}
