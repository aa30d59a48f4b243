/*
 * Test helper that sends an HTTP request to a running simulator server and decodes the reply.
 * simulate(HttpRequest) writes the request into an in-memory buffer and replays it through
 * simulate(InputStream, OutputStream). That method opens an HttpAPIClient to the configured host
 * and port, optionally over TLS. The response stream goes into a NettyHttpResponseStreamDecoder,
 * which fills the HttpResponse that is returned. Defaults are localhost, port 6090, no TLS.
 */
package com.braberix.testing;

import com.braberix.http.HttpAPIClient;
import com.braberix.http.HttpRequest;
import com.braberix.http.HttpResponse;
import com.braberix.http.netty.NettyHttpResponseStreamDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpApiSimulationRunner extends TextApiSimulationRunner {
   private String mServerHost = "localhost";
   private int mServerPort = 6090;
   private boolean mUseTls = false;

   public HttpApiSimulationRunner() {}

   public HttpApiSimulationRunner(String serverHost, int serverPort, boolean useTls) {
      mServerHost = serverHost;
      mServerPort = serverPort;
      mUseTls = useTls;
   }

   public String getServerHost() {
      return mServerHost;
   }

   public void setServerHost(String serverHost) {
      mServerHost = serverHost;
   }

   public int getServerPort() {
      return mServerPort;
   }

   public void setServerPort(int serverPort) {
      mServerPort = serverPort;
   }

   public boolean isUseTls() {
      return mUseTls;
   }

   public void setUseTls(boolean useTls) {
      mUseTls = useTls;
   }

   public void simulate(InputStream is, OutputStream os) throws Exception {
      // A new client is built on each call from the current fields, so setter changes apply to the
      // next call.
      HttpAPIClient httpApiClient = new HttpAPIClient(mServerHost, mServerPort, mUseTls);
      httpApiClient.callApi(is, os);
   }

   public HttpResponse simulate(HttpRequest request) throws Exception {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      // Write message
      request.writeTo(baos);

      // The whole serialized request is held in memory before it is sent.
      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

      HttpResponse httpres = new HttpResponse();

      NettyHttpResponseStreamDecoder res = new NettyHttpResponseStreamDecoder(httpres);
      try {
         // Simulate response stream
         simulate(bais, res);
      } finally {
         // Closed in finally so the decoder is released even if the call throws; on success it is
         // closed before httpres is returned.
         res.close();
      }
      return httpres;
   }
}
