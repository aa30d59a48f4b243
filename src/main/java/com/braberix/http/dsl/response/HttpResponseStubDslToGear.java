package com.braberix.http.dsl.response;

import com.braberix.common.base64.Base64Utils;
import com.braberix.config.ListBuilder;
import com.braberix.dsl.common.FileObjectDslToGear;
import com.braberix.gear.FactoryGear;
import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.HttpResponse;
import com.braberix.io.Base64EncodedRandomAccessSource;
import com.braberix.io.CompositeRandomAccessSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Deserialize HTTP response config with no 'template': the response is sent as written, so the
 * raw output is the whole response and there are no placeholders.
 */
public class HttpResponseStubDslToGear extends UniStruct2Gear {
  private static final Class<?> CLASS = HttpResponseStubDslToGear.class;
  private static final String CLASS_NAME = CLASS.getName();

  private static final String BASE64_ENCODED_HEADERS_GEAR_NAME = "base64EncodedHeaders";
  private static final String BASE64_ENCODED_RESPONSE_GEAR_NAME = "base64EncodedHttpResponse";

  /**
   * Returns a mutable list (the caller appends the codec gear), or null when 'template' is given.
   */
  @Override
  public List<Gear> deserialize(int level,
                                String name,
                                Map<String, Object> map) {
    String location = CLASS_NAME + ".deserialize(int level, String name, Map<String, Object>)";
    // Returning null leaves the config to a deserializer that handles 'template'.
    if (map.get("template") != null) {
      return null;
    }

    HttpResponse response = new HttpResponse();
    HttpResponseObjectDslToGear.processInitialLineConfig(map, response);
    // Headers must be set before the body is processed, since the body charset can come from
    // Content-Type.
    HttpResponseObjectDslToGear.convertHeadersConfig(map, response);
    HttpResponseObjectDslToGear.HttpBodyStruct bodyStruct =
        HttpResponseObjectDslToGear.processBodyConfig(map, response);

    List<Gear> gears = new LinkedList<>();
    // A null fileObject means the body, if any, is already on the response.
    if (bodyStruct.fileObject == null) {
      // Inline, empty or Base64 body: the whole response is one Base64 string.
      Gear responseGear = new Gear();
      responseGear.setName(BASE64_ENCODED_RESPONSE_GEAR_NAME);
      responseGear.setType(String.class.getName());
      // The response is encoded once, when the config is read; later changes to the response
      // object are not seen.
      responseGear.addArg(HttpResponseObjectDslToGear.base64Encode(response));

      Gear responseRefGear = new Gear();
      // This reference resolves by name, so it must match the name given to responseGear.
      responseRefGear.setReference(BASE64_ENCODED_RESPONSE_GEAR_NAME);
      Gear rawOutputGear = new Gear();
      rawOutputGear.setName("rawOutput");
      rawOutputGear.setType(Base64EncodedRandomAccessSource.class.getName());
      rawOutputGear.setScope("singleton");
      rawOutputGear.addArg(responseRefGear);

      gears.add(responseGear);
      gears.add(rawOutputGear);
    }
    else {
      // File body, sent as is: the start line and headers followed by the file content.
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      try {
        // Only the start line and headers are encoded here; the file content is appended at run
        // time by the composite source.
        response.writeStartLineAndHeadersTo(bo);
      }
      catch (IOException ex) {
        throw new UncheckedIOException(location + ": " + ex, ex);
      }
      Gear headerGear = new Gear();
      headerGear.setName(BASE64_ENCODED_HEADERS_GEAR_NAME);
      headerGear.setType(String.class.getName());
      headerGear.addArg(Base64Utils.encode(bo.toByteArray()));

      Gear headerRefGear = new Gear();
      headerRefGear.setReference(BASE64_ENCODED_HEADERS_GEAR_NAME);
      Gear headersSourceGear = new Gear();
      headersSourceGear.setType(Base64EncodedRandomAccessSource.class.getName());
      headersSourceGear.setScope("singleton");
      headersSourceGear.addArg(headerRefGear);

      List<Gear> sources = new LinkedList<>();
      sources.add(headersSourceGear);
      // List order is output order: headers first, then the file.
      sources.add(FileObjectDslToGear.toFileSourceGear(bodyStruct.fileObject));
      Gear listBuilderGear = new Gear();
      listBuilderGear.setName("randomAccessSourcesListBuilder");
      listBuilderGear.setType(ListBuilder.class.getName());
      listBuilderGear.setScope("singleton");
      listBuilderGear.addProp("sourceList", sources);

      // This factory name must match listBuilderGear's name; its build() result is the list the
      // composite source takes.
      FactoryGear listFactoryGear = new FactoryGear();
      listFactoryGear.setName("randomAccessSourcesListBuilder");
      listFactoryGear.setMethod("build");
      Gear listRefGear = new Gear();
      listRefGear.setFactory(listFactoryGear);
      listRefGear.setScope("singleton");

      Gear rawOutputGear = new Gear();
      rawOutputGear.setName("rawOutput");
      rawOutputGear.setType(CompositeRandomAccessSource.class.getName());
      rawOutputGear.setScope("singleton");
      rawOutputGear.addArg(listRefGear);

      gears.add(headerGear);
      gears.add(listBuilderGear);
      gears.add(rawOutputGear);
    }

    // No placeholders in a stub.
    Gear placeholdersListGear = new Gear();
    placeholdersListGear.setName("placeholdersList");
    placeholdersListGear.setType(LinkedList.class.getName());
    placeholdersListGear.setScope("singleton");
    gears.add(placeholdersListGear);
    return gears;
  }
}
