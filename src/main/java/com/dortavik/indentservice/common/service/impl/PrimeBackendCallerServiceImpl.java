/*
 * Resolves a vehicle planning id to an indent id with an HTTP GET to a configured URL template,
 * forwarding the caller's auth token, then times and logs the call. It returns null when the
 * response is not 200 OK.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.service.PrimeBackendCallerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StopWatch;
import org.springframework.web.client.RestTemplate;

@Service
public class PrimeBackendCallerServiceImpl implements PrimeBackendCallerService {

  private static final Logger log =
      LoggerFactory.getLogger(PrimeBackendCallerServiceImpl.class);

  /**
   * A format string whose placeholder must take a Long, e.g. "/indent/%d" with id 42 yields
   * "/indent/42".
   */
  @Value("${prime.tracking.indent.fetch}")
  private String primeTrackingIndentFetch;

  @Override
  public Long findIndentIdForVehiclePlanningId(Long vehiclePlanningId, String authToken) {
    String primeUrl = String.format(primeTrackingIndentFetch, vehiclePlanningId);
    MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
    // The token is sent unchanged, so the caller supplies any scheme prefix.
    headers.add("Authorization", authToken);
    HttpEntity<?> httpEntity = new HttpEntity<>(headers);
    Long indentId = null;
    final StopWatch stopWatch = new StopWatch();
    try {
      stopWatch.start();
      // The default error handler throws on 4xx and 5xx, so those never reach the status check.
      final RestTemplate restTemplate = new RestTemplate();
      ResponseEntity<Long> result =
          restTemplate.exchange(primeUrl, HttpMethod.GET, httpEntity, Long.class);
      // Other 2xx codes, such as 204, leave indentId null.
      if (result.getStatusCode().equals(HttpStatus.OK)) {
        indentId = result.getBody();
      }
    } finally {
      // Stops the watch even if exchange throws, though the exception still propagates and skips
      // the log line.
      stopWatch.stop();
    }
    log.info("Time taken : {}ms , indentId : {} , vehiclePlanningId : {}",
        stopWatch.getTotalTimeMillis(), indentId, vehiclePlanningId);
    return indentId;
  }
}
