/*
 * Creates, updates, lists and deletes indent trips, which are requests for a vehicle between
 * client warehouses, and keeps a remote planning service in step over HTTP. Creation validates the
 * request, then saves one IndentTrip per planned day with its touch points, loading and unloading
 * charges, manual audit snapshot and market load info. For FULFILLED indents it first asks the
 * remote service to create a vehicle planning and keeps the returned id. Updates compare the
 * stored trip with the request, allowing each field only in certain vehicle-planning statuses, and
 * push the changes to the remote service before saving locally. Read paths join repository rows
 * with warehouse, commodity and route lookup maps, and mail notices go out on the shared executor
 * when mail.enabled is "true".
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.ClientType;
import com.dortavik.common.enums.ScheduledTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Client;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.ClientRouteDetail;
import com.dortavik.common.model.ClientRouteTouchPointDetail;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.common.model.Commodity;
import com.dortavik.common.model.CommodityTemperature;
import com.dortavik.common.model.Hub;
import com.dortavik.common.model.Route;
import com.dortavik.common.model.SchedulePlan;
import com.dortavik.common.model.VehiclePlanning;
import com.dortavik.common.repository.mysql.ClientRouteMySqlRepository;
import com.dortavik.common.repository.mysql.RouteMySQLRepository;
import com.dortavik.common.repository.mysql.RoutePlanRepository;
import com.dortavik.common.repository.mysql.SchedulePlanMySQLRepository;
import com.dortavik.common.repository.mysql.VehiclePlanningMySQLRepository;
import com.dortavik.common.service.ClientRouteDetailService;
import com.dortavik.common.service.ClientRouteTouchPointDetailService;
import com.dortavik.common.service.ClientService;
import com.dortavik.common.service.ClientWareHouseService;
import com.dortavik.common.service.CommodityService;
import com.dortavik.common.service.CommodityTemperatureService;
import com.dortavik.common.service.HubService;
import com.dortavik.common.service.RouteService;
import com.dortavik.common.util.MailUtils;
import com.dortavik.indentservice.common.config.IndentEmailConfig;
import com.dortavik.indentservice.common.config.OPCConfig;
import com.dortavik.indentservice.common.dto.EstimatedLoadingDto;
import com.dortavik.indentservice.common.dto.IndentPlanningIdPairDto;
import com.dortavik.indentservice.common.dto.IndentPlanningTripsDto;
import com.dortavik.indentservice.common.dto.IndentPlanningTripsTinyDto;
import com.dortavik.indentservice.common.dto.IndentTemplateDto;
import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.dto.IndentTripsAliasDto;
import com.dortavik.indentservice.common.dto.LoadingUnloadingDataDTO;
import com.dortavik.indentservice.common.dto.LoadingUnloadingUpdateResponseDTO;
import com.dortavik.indentservice.common.dto.NodeDto;
import com.dortavik.indentservice.common.dto.RouteDto;
import com.dortavik.indentservice.common.dto.SuggestedRoutesDto;
import com.dortavik.indentservice.common.dto.UnplannedTripsDto;
import com.dortavik.indentservice.common.dto.apollo.EtaResponseDto;
import com.dortavik.indentservice.common.dto.opcDeleteDto.IndentRejectionVehiclePlanningDto;
import com.dortavik.indentservice.common.dto.opcDeleteDto.IndentTripRejectionDTO;
import com.dortavik.indentservice.common.dto.opcDeleteDto.VehiclePlanningDTO;
import com.dortavik.indentservice.common.enums.IndentType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.OperationType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.Status;
import com.dortavik.indentservice.common.enums.odSimulator.IndentUserZone;
import com.dortavik.indentservice.common.exceptions.ValidationException;
import com.dortavik.indentservice.common.model.IndentNoEntryOverride;
import com.dortavik.indentservice.common.model.IndentTrip;
import com.dortavik.indentservice.common.model.IndentTripAudit;
import com.dortavik.indentservice.common.model.IndentTripManualAudit;
import com.dortavik.indentservice.common.model.IndentTripSuggestedClientRoute;
import com.dortavik.indentservice.common.model.IndentTripSuggestedRoute;
import com.dortavik.indentservice.common.model.IndentTripTouchPoints;
import com.dortavik.indentservice.common.model.LoadingUnloadingCharges;
import com.dortavik.indentservice.common.model.TemplateDetail;
import com.dortavik.indentservice.common.model.UserToMailingList;
import com.dortavik.indentservice.common.repository.IndentNoEntryOverrideRepository;
import com.dortavik.indentservice.common.repository.IndentTemplateRepository;
import com.dortavik.indentservice.common.repository.IndentTripCustomMySqlRepository;
import com.dortavik.indentservice.common.repository.IndentTripManualAuditRepository;
import com.dortavik.indentservice.common.repository.IndentTripRepository;
import com.dortavik.indentservice.common.service.CmsService;
import com.dortavik.indentservice.common.service.IndentTripService;
import com.dortavik.indentservice.common.service.IndentUserMapService;
import com.dortavik.indentservice.common.service.LoadingUnloadingChargesService;
import com.dortavik.indentservice.common.service.MarketLoadInfoService;
import com.dortavik.indentservice.common.service.UserToMailingListService;
import com.dortavik.indentservice.common.service.utils.ExceptionStrings;
import com.dortavik.indentservice.common.service.utils.NonNullFieldCopier;
import com.dortavik.indentservice.common.service.utils.RequestVariable;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Spring service bean with no per-request state of its own: every field is injected or read from
 * configuration, so concurrent requests share only the collaborators.
 */
@Service
public class IndentTripServiceImpl implements IndentTripService {

  private static final Logger log = LoggerFactory.getLogger(IndentTripServiceImpl.class);
  /**
   * 2 × 60 × 60 × 1000 = 7,200,000 ms. getEstimatedLoading uses it both as the threshold an ETA
   * must exceed and as the fallback offset it adds to the location time.
   */
  private static final long TWO_HOURS_MILLIS = 2 * 60 * 60 * 1000;

  @Autowired private IndentTripRepository indentTripRepository;
  @Autowired private RouteService routeService;
  @Autowired private RouteMySQLRepository routeMySqlRepository;
  @Autowired private SchedulePlanMySQLRepository schedulePlanMySQLRepository;
  @Autowired private VehiclePlanningMySQLRepository vehiclePlanningMySQLRepository;

  @Autowired private IndentTemplateRepository indentTemplateRepository;
  @Autowired private ClientWareHouseService clientWareHouseService;
  @Autowired private HubService hubService;
  @Autowired private LoadingUnloadingChargesService loadingUnloadingChargesService;
  @Autowired private RoutePlanRepository routePlanRepository;
  @Autowired private OPCConfig opcConfig;
  @Autowired private IndentEmailConfig indentEmailConfig;
  @Autowired private CommodityService commodityService;
  @Autowired private ClientService clientService;
  @Autowired private ClientRouteMySqlRepository clientRouteMySqlRepository;
  @Autowired private UserToMailingListService userToMailingListService;

  /**
   * Runs the notification mail tasks built in createIndentTrip and updateIndent, so sending a mail
   * never holds up or fails the request thread.
   */
  @Autowired private ExecutorService executorService;
  @Autowired private IndentTripCustomMySqlRepository indentTripCustomMySqlRepository;
  @Autowired private ClientRouteTouchPointDetailService clientRouteTouchPointDetailService;
  @Autowired private ClientRouteDetailService clientRouteDetailService;
  @Autowired private CommodityTemperatureService commodityTemperatureService;
  @Autowired private CmsService cmsService;

  @Autowired private IndentUserMapService indentUserMapService;

  @Autowired private IndentTripManualAuditRepository indentTripManualAuditRepository;

  /**
   * Mail is sent only when this value equals "true", ignoring case; a missing value, "false" or
   * any other text turns notifications off.
   */
  @Value("${mail.enabled}")
  private String mailEnabled;

  /**
   * Endpoint that getEstimatedLoading posts an EstimatedLoadingDto to, using the injected
   * restTemplate rather than a per-call one.
   */
  @Value("${estimated.loading.url}")
  public String estimatedLoadingUrl;

  /**
   * Endpoint that deleteIndent posts the rejection payload to; its string response body is handed
   * back to the caller unchanged.
   */
  @Value("${opc.delete.url}")
  private String opcDeleteUrl;

  /**
   * Endpoint that updateLoadingUnloadingData posts charge lists to; its
   * LoadingUnloadingUpdateResponseDTO decides whether the wrapper methods throw.
   */
  @Value("${opc.update.load_unload_charges}")
  private String opcUpdateLoadUnloadCharges;

  @Autowired
  private MarketLoadInfoService marketLoadInfoService;
  /**
   * This injected client serves only getEstimatedLoading and deleteIndent; the other remote calls
   * in this class build a fresh RestTemplate for each call.
   */
  @Autowired
  private RestTemplate restTemplate;

  /**
   * Stores one IndentNoEntryOverride record per create or update request that sets the no-entry
   * override flag.
   */
  @Autowired
  private IndentNoEntryOverrideRepository indentNoEntryOverrideRepository;

  /**
   * Copies every non-null property of newObject onto oldObject, so a sparse object carrying only
   * changed values can be overlaid on a full one. It walks only fields declared directly on clazz,
   * not inherited ones, and resolves each field's getter and setter through a PropertyDescriptor.
   * A null in newObject never overwrites, so this cannot clear a field. changePlacement uses it to
   * merge the update delta into the stored VehiclePlanning.
   */
  public static <T> void deltaUpdate(final T oldObject, final T newObject, final Class<T> clazz) {
    // populate old object @oldObject
    final Field[] fields = clazz.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      try {
        // serialVersionUID has no getter or setter, so building a PropertyDescriptor for it would
        // only throw and log.
        if (!fields[i].getName().equals("serialVersionUID")) {
          final PropertyDescriptor propertyDescriptor =
              new PropertyDescriptor(fields[i].getName(), clazz);
          final Object value = propertyDescriptor.getReadMethod().invoke(newObject);
          // This null check is what makes the copy a delta: unset fields in the sparse object
          // leave the target's values in place.
          if (null != value) {
            propertyDescriptor.getWriteMethod().invoke(oldObject, value);
          }
        }
      } catch (final Throwable t) {
        // Any field without a matching accessor pair, or whose accessor throws, is logged and
        // skipped, so the remaining fields are still copied.
        log.error("Field {} not updated", fields[i].getName(), t);
      }
    }
  }

  /**
   * Creates the trips, then optionally pushes overridden charges to the remote service and records
   * a no-entry override. A failed charge response throws ValidationException, which the
   * rollbackFor setting turns into a rollback of this transaction's database writes. Remote HTTP
   * calls already made, such as planning creation, are outside that transaction.
   */
  @Override
  @Transactional(rollbackFor = {Exception.class, ValidationException.class})
  public List<BigInteger> createIndentTripAndOverrideLoadingUnloadingCharges(
      IndentTripDto indentTripDto, boolean relaxBTRF) throws ValidationException {
    // Runs first so the override step and the no-entry record can use the vehicle planning ids it
    // returns.
    List<BigInteger> result = createIndentTrip(indentTripDto, relaxBTRF);
    LoadingUnloadingUpdateResponseDTO loadingUnloadingUpdateResponseDTO = null;

    // Both checks are null-safe: the override runs only when the flag is Boolean TRUE and the
    // charge list has at least one entry; otherwise the response stays null and nothing is checked
    // below.
    if (null != indentTripDto.getOverrideLoadingUnloadingData()
        && indentTripDto.getOverrideLoadingUnloadingData()) {
      if (null != indentTripDto.getLoadingUnloadingDataDTOList()
          && !indentTripDto.getLoadingUnloadingDataDTOList().isEmpty()) {
        loadingUnloadingUpdateResponseDTO =
            updateLoadingUnloadingData(indentTripDto.getLoadingUnloadingDataDTOList());
      }
    }

    // A response that exists but has a null or false flag counts as failure; its error message
    // becomes the exception text.
    if (null != loadingUnloadingUpdateResponseDTO
        && (null == loadingUnloadingUpdateResponseDTO.getResponse()
            || !loadingUnloadingUpdateResponseDTO.getResponse())) {
      throw new ValidationException(loadingUnloadingUpdateResponseDTO.getErrorMessage());
    }
    // Runs last, so an override record is written only after creation and any charge override have
    // succeeded.
    createIndentNoEntryOverrideEntry(indentTripDto, result);
    return result;
  }

  /**
   * Saves a no-entry override record only when the DTO flag is exactly TRUE and at least one
   * planning id exists. The ids are stored as one comma-joined string, for example [101, 102]
   * becomes "101,102".
   */
  private void createIndentNoEntryOverrideEntry(
      IndentTripDto indentTripDto, List<BigInteger> result) {
    try {
      // An UNFULFILLED create returns an empty id list, so it never gets an override record even
      // when the flag is set.
      if (Boolean.TRUE.equals(indentTripDto.getNoEntryOverridden())
          && !CollectionUtils.isEmpty(result)) {
        IndentNoEntryOverride indentNoEntryOverride =
            IndentNoEntryOverride.builder()
                .noEntryOverrideReason(indentTripDto.getNoEntryOverrideReason())
                .noEntryOverridden(indentTripDto.getNoEntryOverridden())
                .createdTimestamp(DateTime.now())
                .vehiclePlanningIdCsv(
                    result.stream().map(BigInteger::toString).collect(Collectors.joining(",")))
                .build();
        indentNoEntryOverrideRepository.save(indentNoEntryOverride);
      }
    } catch (Exception ex) {
      // Failures are printed and swallowed, so a problem storing the override never undoes or
      // fails the create or update that called it.
      ex.printStackTrace();
    }
  }

  /**
   * Update counterpart of the create wrapper, without its own transaction: updateIndentTrip runs
   * first and applies its remote and local changes. A failing charge override then throws, but
   * those earlier changes have already been made.
   */
  @Override
  public void updateIndentTripAndOverrideLoadingUnloadingCharges(IndentTripDto indentTripDto)
      throws ValidationException, Exception {
    // Validates and applies all trip changes, including remote planning updates, before the charge
    // override is attempted.
    updateIndentTrip(indentTripDto);
    log.info(
        "[UPDATE_INDENT_LOADING_UNLOADING_WRAPPER] Indent trip updated for indent trip id {}",
        indentTripDto.getIndentTripId());
    LoadingUnloadingUpdateResponseDTO loadingUnloadingUpdateResponseDTO = null;

    if (null != indentTripDto.getOverrideLoadingUnloadingData()
        && indentTripDto.getOverrideLoadingUnloadingData()) {
      if (null != indentTripDto.getLoadingUnloadingDataDTOList()
          && !indentTripDto.getLoadingUnloadingDataDTOList().isEmpty()) {
        loadingUnloadingUpdateResponseDTO =
            updateLoadingUnloadingData(indentTripDto.getLoadingUnloadingDataDTOList());
      }
    }

    // Same rule as in the create wrapper: a returned response whose flag is null or false aborts
    // with its error message.
    if (null != loadingUnloadingUpdateResponseDTO
        && (null == loadingUnloadingUpdateResponseDTO.getResponse()
            || !loadingUnloadingUpdateResponseDTO.getResponse())) {
      throw new ValidationException(loadingUnloadingUpdateResponseDTO.getErrorMessage());
    }
    try {
      // Reads the stored trip again to get its vehicle planning id. A trip without a planning id
      // gets no override record, and any failure here is only printed.
      final IndentTrip indentTrip =
          indentTripRepository.findByIndentTripId(indentTripDto.getIndentTripId());
      if (null != indentTrip && null != indentTrip.getVehiclePlanningId()) {

        createIndentNoEntryOverrideEntry(
            indentTripDto, Arrays.asList(indentTrip.getVehiclePlanningId()));
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    log.info(
        "[UPDATE_INDENT_LOADING_UNLOADING_WRAPPER] Loading unloading updated for indent trip id {}",
        indentTripDto.getIndentTripId());
  }

  @Override
  @Transactional(rollbackFor = {Exception.class, ValidationException.class})
  public List<BigInteger> createIndentTrip(IndentTripDto indentTripDto, boolean relaxBTRF)
      throws ValidationException {
    // Entry point for new indents. It validates, resolves the client route and TAT for FULFILLED
    // indents, then loops once per planned day. Each pass creates a remote planning when
    // fulfilled, attaches touch points, saves the trip, charges, audit and market load info. After
    // the loop it saves a template if asked, stores the contract route code and optionally queues
    // a mail. It returns the planning ids in day order, which is empty for UNFULFILLED indents.
    log.info("[CREATE_INDENT] {}", indentTripDto.toString());

    // CREATE mode copies the request type and sets status REQUESTED for FULFILLED indents and
    // NOT_EXECUTED for all others.
    IndentTrip indentTrip = getIndentTripFromDto(indentTripDto, OperationType.CREATE);
    // A non-null result names every missing or invalid field at once, so the caller sees all
    // problems in one error.
    String errorString = setValidationForIndentTrip(indentTrip);
    if (errorString != null) {
      throw new ValidationException(errorString);
    }
    // The past-time check has no override; only the lead-time check below can be bypassed.
    if (indentTrip.getPlacementTime().getMillis() < DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30)).getMillis()) {
      throw new ValidationException("PlacementTime cannot be before current time.");
    }

    // Picks the earliest allowed placement. A client code without "TRF" needs now + 5h59m59s. A
    // "BTRF" code with relaxBTRF set needs only now. Any other TRF code needs now + 2h59m59s.
    // Example: at 10:00:00 a non-TRF placement at 15:30 is before 15:59:59 and is rejected. The
    // client is known to be non-empty here because the required-field check ran first.
    final DateTime placementTimeLimit =
        indentTripDto.getClient() != null && !indentTripDto.getClient().contains("TRF")
            ? DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30))
                .plusHours(5)
                .plusMinutes(59)
                .plusSeconds(59)
            : (indentTrip.getClient().contains("BTRF") && relaxBTRF
                ? DateTime.now().withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
                : DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30))
                    .plusHours(2)
                    .plusMinutes(59)
                    .plusSeconds(59));
    // The lead-time rule is skipped only when the override flag is exactly TRUE; null or false
    // both enforce it.
    if (indentTrip.getPlacementTime().getMillis() < placementTimeLimit.getMillis()
        && !Boolean.TRUE.equals(indentTripDto.getOverridePlacementTimestampCheck())) {
      throw new ValidationException(
          "Placement Time has to be > '6 hrs + current time' for Client trips and > '3 hrs' for TRFs");
    }

    // Rejects unknown clients, and for COLD clients any commodity that has no temperature setting
    // for that client.
    if (!isValidCommodity(indentTrip.getClientId(), indentTrip.getCommodity())) {
      throw new ValidationException("Please set proper commodity");
    }

    // Start and end must differ, and neither may appear among the touch points; start must be
    // non-null, which the required-field check ensures.
    validateStartEndTouchPointsOrdering(
        indentTrip.getStartPoint(), indentTrip.getEndPoint(), indentTripDto.getTouchPointsList());

    ClientRoute clientRoute = null;
    Double tat = null;

    // Only FULFILLED indents are tied to a client route. The requested route pair must be among
    // the routes that match the start, end and touch points, and the route id is then taken from
    // the matched client route.
    if (indentTrip.getIndentType() != null &&
        indentTrip.getIndentType().equals(IndentType.FULFILLED)) {
      clientRoute = validateClientRoute(indentTrip, indentTripDto);
      tat = getTatFromClientRoute(clientRoute, indentTrip.getClientTripType(),
          indentTrip.getVehicleType());
      // A fractional TAT is truncated, so 7.8 becomes 7; when no TAT can be found, the trip keeps
      // null.
      indentTrip.setTat(tat == null ? null : (tat.intValue()));
      indentTrip.setClientRouteId(clientRoute.getId());
      indentTrip.setRouteId(clientRoute.getRouteId());
    }

    // ADHOC requests plan one day; REGULAR requests plan numberOfDaysToContinue days, which
    // validation has already required to be at least 1.
    int numberOfDaysToPlan = 1;
    // The gap between placement and dispatch is kept for every planned day. Example: placement
    // 08:00 and dispatch 10:00 give 7,200,000 ms, so day 2 gets 08:00 and 10:00 two days later.
    long placementToDispatchMillis =
        indentTrip.getDispatchTime().getMillis() - indentTrip.getPlacementTime().getMillis();
    IndentTrip savedIndentTrip = null;
    if (indentTrip.getRequestType().equals(RequestType.REGULAR)) {
      numberOfDaysToPlan = indentTrip.getNumberOfDaysToContinue();
    }
    List<BigInteger> vehiclePlanningIds = new ArrayList<>();
    for (int i = 0; i < numberOfDaysToPlan; i++) {

      // Each day works on a fresh copy, so the date shifts below never build up on the base
      // indentTrip.
      IndentTrip indentTripTemporary = new IndentTrip(indentTrip);
      // Dispatch is computed from the copy's unshifted placement before placement itself is
      // shifted, which is why these two setters must stay in this order.
      indentTripTemporary.setDispatchTime(
          indentTripTemporary.getPlacementTime().plusDays(i).plusMillis(
              (int) placementToDispatchMillis));
      indentTripTemporary.setPlacementTime(
          indentTripTemporary.getPlacementTime().plusDays(i));
      log.info(
          "[DISPATCH-PLACEMENT] {} {}",
          indentTripTemporary.getDispatchTime(),
          indentTripTemporary.getPlacementTime());

      // For a fulfilled indent each day gets its own remote vehicle planning. Its id is stored on
      // that day's trip and returned to the caller.
      if (indentTripTemporary.getIndentType().equals(IndentType.FULFILLED)) {
        BigInteger vehiclePlanningId = createNewRoute(indentTripTemporary);
        indentTripTemporary.setVehiclePlanningId(vehiclePlanningId);
        vehiclePlanningIds.add(vehiclePlanningId);

        // The same market load info object is reused every day, so its planning id is overwritten
        // with the current day's planning before it is saved below.
        if(indentTripDto.getMarketLoadInfo()!=null)
        indentTripDto.getMarketLoadInfo().setPlanningId(vehiclePlanningId);
      }

      // Touch points are attached to each day's copy separately because each copy is saved as its
      // own trip.
      if (indentTripDto.getTouchPointsList() != null
          && indentTripDto.getTouchPointsList().size() > 0) {
        addTouchPointsToIndent(indentTripDto, indentTripTemporary);
      }

      log.info("indentTripTemporary trip status {}", indentTrip.getStatus());
      // The saved entity supplies the generated indent trip id that the charges and market load
      // info below need.
      savedIndentTrip = indentTripRepository.save(indentTripTemporary);

      // Charges are written per day with that day's trip id; an empty or null charge list writes
      // nothing, and failures are only logged.
      saveLoadingUnloadingDataForEachCwh(savedIndentTrip, indentTripDto.getLoadingUnloadingDataDTOList());
      // Records a manual audit snapshot of the day's trip, attributed to the person who raised it.
      setIndentTripAudit(indentTripTemporary, indentTripTemporary.getRaisedBy());

      // Errors saving market load info are printed and logged but never stop the loop or roll back
      // the trip.
      try {
        if(null != indentTripDto.getMarketLoadInfo()) {
          indentTripDto.getMarketLoadInfo().setIndentTripId(savedIndentTrip.getIndentTripId());
          marketLoadInfoService.saveMarketLoadInfo(indentTripDto.getMarketLoadInfo());
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        log.info(ex.getMessage());
      }
    }

    // The template is saved once per request, not once per day, with the client trip type resolved
    // for the trip, which has a default when the DTO left it empty.
    if (indentTripDto.getIsTemplate()) {
      TemplateDetail template = new TemplateDetail(indentTripDto);
      template.setRaisedAt(indentTripDto.getRaisedAt());
      template.setClientTripType(indentTrip.getClientTripType());
      indentTemplateRepository.save(template);
    }

    // Called with the full id list, which is empty for UNFULFILLED indents.
    cmsService.saveContractRouteCode(
        vehiclePlanningIds, indentTripDto.getContractRouteCode());

    // On create, mail goes only to clients whose code contains "MTRF", and only when mail is
    // enabled.
    if (mailEnabled != null
        && mailEnabled.equalsIgnoreCase("true")
        && indentTripDto.getClient().contains("MTRF")) {
      // Values are copied into finals because the anonymous Runnable can capture only effectively
      // final locals; the body is built here on the request thread.
      final String mailClient = indentTrip.getClient();
      final String mailContent = mailContent(indentTrip, indentTripDto).toString();
      final String raisedBy = indentTrip.getRaisedBy();
      final UserToMailingList userToMailingList =
          userToMailingListService.getUserToMailingList(indentTrip.getRaisedBy());
      // The person who raised the indent is always copied. Their configured mailing list address
      // is added only for FULFILLED indents with a non-blank address.
      final List<String> ccList = new ArrayList<>();
      ccList.add(raisedBy);
      if (userToMailingList != null
          && userToMailingList.getMailingEmailId() != null
          && userToMailingList.getMailingEmailId().trim().length() > 0
          && indentTrip.getIndentType() != null
          && indentTrip.getIndentType().equals(IndentType.FULFILLED)) {
        ccList.add(userToMailingList.getMailingEmailId().trim());
      }
      // Only FULFILLED indents have a direct recipient, which is a single fixed address; other
      // indents pass null and reach only the cc list.
      final List<String> toEmailIds =
          (indentTrip.getIndentType() != null
                  && indentTrip.getIndentType().equals(IndentType.FULFILLED))
              ? Arrays.asList("planning@logistics.example")
              : null;
      // Runs on the executor after the trips are saved. A failed send is only logged and never
      // changes the returned ids.
      executorService.execute(
          new Runnable() {
            @Override
            public void run() {
              boolean mailSent =
                  MailUtils.sendEmail(
                      indentEmailConfig.getIndentEmailUsername(),
                      indentEmailConfig.getIndentEmailPassword(),
                      toEmailIds,
                      ccList,
                      null,
                      mailClient + " - Indent Request",
                      StringEscapeUtils.escapeHtml(mailClient) + "<br>" + mailContent,
                      null);
              if (!mailSent) {
                log.info("Mail not sent");
              }
            }
          });
    }
    log.info(vehiclePlanningIds.toString());
    return vehiclePlanningIds;
  }

  /**
   * Replaces a trip's stored charges during an update, and only when an indent trip id is present.
   * Old rows are marked inactive only when both the old and the new lists are non-empty, so
   * sending no charges leaves the existing ones active. New rows are saved against a minimal
   * IndentTrip that carries just the id, client route id and raisedBy that the save helper reads.
   */
  private void updateLoadingUnloadingCharges(IndentTripDto indentTripDto) {
    try {
      BigInteger indentTripId = indentTripDto.getIndentTripId();
      if (null != indentTripId) {
        List<LoadingUnloadingCharges> loadingUnloadingChargesList =
            loadingUnloadingChargesService.getByIndentTripId(indentTripId);
        if (!CollectionUtils.isEmpty(loadingUnloadingChargesList)
            && !CollectionUtils.isEmpty(indentTripDto.getLoadingUnloadingDataDTOList())) {
          for (LoadingUnloadingCharges loadingUnloadingCharges : loadingUnloadingChargesList) {
            loadingUnloadingCharges.setIsActive(Boolean.FALSE);
          }
          loadingUnloadingChargesService.save(loadingUnloadingChargesList);
        }
        IndentTrip indentTrip = new IndentTrip();
        indentTrip.setIndentTripId(indentTripDto.getIndentTripId());
        indentTrip.setClientRouteId(indentTripDto.getClientRouteId());
        indentTrip.setRaisedBy(indentTripDto.getRaisedBy());

        saveLoadingUnloadingDataForEachCwh(indentTrip, indentTripDto.getLoadingUnloadingDataDTOList());
      }
    } catch (Exception exp) {
      // Every failure is logged and swallowed, so a charge problem never fails updateIndentTrip.
      log.info("Error occured while updating loading unloading charges {} ", exp);
    }
  }

  /**
   * Turns each charge DTO into one LoadingUnloadingCharges row stamped with the trip's id, client
   * route id and raisedBy as creator and last updater, then saves them in one batch.
   */
  private void saveLoadingUnloadingDataForEachCwh(IndentTrip indentTrip, List<LoadingUnloadingDataDTO> loadingUnloadingDataDTOS) {
    try {
      // A null or empty list is a no-op, so callers need not check before calling.
      if (CollectionUtils.isEmpty(loadingUnloadingDataDTOS)) {
        return;
      }
      List<LoadingUnloadingCharges> loadingUnloadingChargesList = new ArrayList<>();
      for (LoadingUnloadingDataDTO loadingUnloadingDataDTO : loadingUnloadingDataDTOS) {
        // Rows are built in list order and keep the DTO's own values; only the trip linkage and
        // user fields are added here.
        LoadingUnloadingCharges loadingUnloadingCharges = new LoadingUnloadingCharges(loadingUnloadingDataDTO);
        loadingUnloadingCharges.setClientRouteId(indentTrip.getClientRouteId());
        loadingUnloadingCharges.setIndentTripId(indentTrip.getIndentTripId());
        loadingUnloadingCharges.setCreatedBy(indentTrip.getRaisedBy());
        loadingUnloadingCharges.setLastUpdatedBy(indentTrip.getRaisedBy());
        loadingUnloadingChargesList.add(loadingUnloadingCharges);
      }
      // Save failures are logged, not thrown, so trip creation still succeeds without its charge
      // rows.
      List<LoadingUnloadingCharges> newLoadingUnloadingCharges =
          loadingUnloadingChargesService.save(loadingUnloadingChargesList);
      log.info("loading unloading charges saved in db {}", newLoadingUnloadingCharges.toString());
    } catch (Exception exp) {
      log.info("Error occured while saving loading unloading charges {} ", exp);
    }
  }

  /**
   * Posts the charge list to the configured endpoint and returns the parsed body, which may be
   * null. HTTP errors from RestTemplate are not caught here, so they reach the wrapper and, on
   * create, roll back its transaction.
   */
  private LoadingUnloadingUpdateResponseDTO updateLoadingUnloadingData(
      List<LoadingUnloadingDataDTO> loadingUnloadingDataDTOs) {
    // A new client per call with string and Jackson converters appended; the injected restTemplate
    // is not used here.
    RestTemplate restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    return restTemplate.postForEntity(
        opcUpdateLoadUnloadCharges,
        loadingUnloadingDataDTOs,
        LoadingUnloadingUpdateResponseDTO.class).getBody();
  }

  /**
   * Returns false for an unknown client. A COLD client passes only when a temperature setting
   * exists for this commodity and client; any other client type passes for any commodity,
   * including null.
   */
  private Boolean isValidCommodity(Integer clientId, Integer commodityId) {

    log.info("Check commodity validity clientId {} commodityId {}", clientId, commodityId);

    // The client lookup decides everything; a missing client fails the check no matter which
    // commodity is given.
    final Client client = clientService.getClient(clientId);

    if (null != client) {
      if (ClientType.COLD.equals(client.getClientType())) {
        final CommodityTemperature commodityTemperature =
            commodityTemperatureService.getByCommodityIdAndClientId(commodityId, clientId);
        return null != commodityTemperature;
      } else return true;
    } else return false;
  }

  /**
   * Finds the TAT for a client route. It first uses the ClientRouteDetail for the client, route,
   * trip type and vehicle type; if there is no detail or its TAT is null, it uses the TAT of the
   * linked Route. It returns null, after logging, when neither source yields a value. Example: no
   * detail and route TAT 36 give 36.0.
   */
  private Double getTatFromClientRoute(
      ClientRoute clientRoute, ClientTripType clientTripType, VehicleType vehicleType) {

    // Trip type and vehicle type are part of the key, which is why an update that changes only
    // those still calls this again.
    ClientRouteDetail clientRouteDetail = clientRouteDetailService.getClientRouteDetails(
        clientRoute.getClientId(), clientRoute.getId(), clientTripType, vehicleType);

    Double tat = null;
    Boolean tatFound = false;

    if (clientRouteDetail == null) {
      log.error("ClientRouteDetail not found for clientRouteId {}",
          clientRoute.getId());
    } else {
      Double tatFromClientRouteDetail = clientRouteDetail.getTat();
      if (tatFromClientRouteDetail == null) {
        log.error("tat found for clientRouteId from {} clientRoute detail is null",
            clientRoute.getId());
      } else {
        tat = tatFromClientRouteDetail;
        tatFound = true;
      }
    }

    // The route fallback runs only when the detail path did not set a value.
    if (!tatFound) {
      Integer routeIdFromClientRoute = clientRoute.getRouteId();

      if (routeIdFromClientRoute != null) {
        Map<Integer, Route> idToRouteMap = routeService
            .getIdToRouteMap(Arrays.asList(routeIdFromClientRoute));

        if (idToRouteMap != null && idToRouteMap.size() > 0) {
          Route route = idToRouteMap.get(routeIdFromClientRoute);

          if (route != null) {
            // The route's TAT is widened to double so both sources return the same type.
            tat = (double) route.getTat();
          } else {
            log.error("Route not found from clientRouteId {}", clientRoute.getId());
          }
        } else {
          log.error("Route not found from clientRouteId {}", clientRoute.getId());
        }
      } else {
        log.error("Route id not found from clientRouteId {}",
            clientRoute.getId());
      }
    }
    return tat;
  }

  /**
   * Rebuilds the client routes that fit this start, end and touch points, then requires the
   * requested routeId and clientRouteId pair to be one of them. It returns the matching
   * ClientRoute so callers take TAT and route id from stored data. Both ids must be non-null; on
   * create the required-field check ensures this, and on update
   * checkForUpdatedStartEndTouchPointsAndTat does.
   */
  private ClientRoute validateClientRoute(IndentTrip indentTrip,
      IndentTripDto indentTripDto) throws ValidationException {
    ClientRoute resultClientRoute = null;

    Integer clientId = indentTrip.getClientId();
    Integer routeId = indentTrip.getRouteId();
    Integer clientRouteId = indentTrip.getClientRouteId();
    Integer startPoint = indentTrip.getStartPoint();
    Integer endPoint = indentTrip.getEndPoint();

    List<Integer> touchPointsList = indentTripDto.getTouchPointsList();

    List<ClientRoute> suggestedClientRouteList = getClientRoutes(
        clientId, startPoint, endPoint, touchPointsList);

    Boolean isGivenClientRouteIdPresentInSuggestedClientRoutes = false;
    if (suggestedClientRouteList != null && suggestedClientRouteList.size() > 0) {
      for (ClientRoute clientRoute : suggestedClientRouteList) {
        Integer routeIdFromClientRoute = clientRoute.getRouteId();
        Integer clientRouteIdFromClientRoute = clientRoute.getId();

        // Both ids must match the same candidate; a right client route id paired with another
        // route id is rejected.
        if (routeId.equals(routeIdFromClientRoute) && clientRouteId.equals(
            clientRouteIdFromClientRoute)) {
          resultClientRoute = clientRoute;
          isGivenClientRouteIdPresentInSuggestedClientRoutes = true;
          break;
        }
      }
    }
    // Covers both no candidates at all and candidates that do not include the requested pair.
    if (!isGivenClientRouteIdPresentInSuggestedClientRoutes) {
      throw new ValidationException(
          ExceptionStrings.CLIENT_ROUTE_NOT_APPLICABLE_FOR_START_END_TOUCH_POINTS_COMBINATION);
    }

    return resultClientRoute;
  }

  /**
   * Builds one suggested-client-route child per client route, each pointing back to the trip, and
   * replaces the trip's whole suggestion set.
   */
  private void addSuggestedClientRoutes(
      List<ClientRoute> suggestedClientRoutesList, IndentTrip indentTripTemporary) {
    Set<IndentTripSuggestedClientRoute> clientRouteIdList = new HashSet<IndentTripSuggestedClientRoute>();
    for (ClientRoute clientRoute : suggestedClientRoutesList) {
      IndentTripSuggestedClientRoute indentSuggestedRoute = IndentTripSuggestedClientRoute.builder().clientRouteId(clientRoute.getId()).build();
      indentSuggestedRoute.setIndentSuggestedClientRouteTrip(indentTripTemporary);
      clientRouteIdList.add(indentSuggestedRoute);
    }
    indentTripTemporary.setIndentTripSuggestedClientRouteSet(clientRouteIdList);
  }

  /**
   * Maps suggested routes to this client's active, auto-created client routes on those routes. A
   * null or empty route list returns an empty list without querying.
   */
  private List<ClientRoute> getSuggestedClientRoutes(
      List<Route> suggestedRoutesList, Integer clientId) {
    List<Integer> routeIdList = new ArrayList<>();

    if (suggestedRoutesList != null) {
      for (Route route : suggestedRoutesList) {
        routeIdList.add(route.getId());
      }
    }

    List<ClientRoute> clientRouteList = new ArrayList<ClientRoute>();

    // Skipping the query for an empty id list avoids running an IN clause with no values.
    if (routeIdList.size() > 0) {
      clientRouteList =
          clientRouteMySqlRepository
              .findByClientIdAndRouteIdInAndIsActiveAndAutoCreated(
                  clientId, routeIdList, true, true);
    }

    return clientRouteList;
  }

  /**
   * Builds the HTML body of the create mail. Start and end names and addresses come from the
   * warehouse map, with empty text for unknown ids. Touch point names are listed in request order,
   * and unknown touch points are left out. The body also holds the commodity with any
   * client-specific temperature settings and, for REGULAR requests, the day count. Free text is
   * HTML-escaped before it is appended.
   */
  private StringBuilder mailContent(
      IndentTrip indentTrip, IndentTripDto indentTripDto) {

    // Loads the whole warehouse map once per mail; if it is null, every name and address below
    // stays empty.
    Map<Integer, ClientWareHouse> idToClientWarehouseMap =
        clientWareHouseService.getAllWarehouseMapByIds();

    String startPoint = "";
    String endPoint = "";
    String startClientWarehouseAddress = "";
    String endClientWarehouseAddress = "";
    List<String> touchPointsStringArray = new ArrayList<String>();

    List<Integer> touchPoints = indentTripDto.getTouchPointsList();

    // Each lookup is repeated instead of stored, so a missing id only yields an empty string and
    // never a null dereference.
    if (idToClientWarehouseMap != null) {
      startPoint =
          idToClientWarehouseMap.get(indentTrip.getStartPoint()) == null
              ? ""
              : idToClientWarehouseMap.get(indentTrip.getStartPoint()).getName();
      endPoint =
          idToClientWarehouseMap.get(indentTrip.getEndPoint()) == null
              ? ""
              : idToClientWarehouseMap.get(indentTrip.getEndPoint()).getName();
      startClientWarehouseAddress =
          idToClientWarehouseMap.get(indentTrip.getStartPoint()) == null
              ? ""
              : idToClientWarehouseMap.get(indentTrip.getStartPoint()).getRemarks();
      endClientWarehouseAddress =
          idToClientWarehouseMap.get(indentTrip.getEndPoint()) == null
              ? ""
              : idToClientWarehouseMap.get(indentTrip.getEndPoint()).getRemarks();

      // Unlike the listing methods, unknown touch point ids are dropped here instead of shown as
      // blank entries.
      if (touchPoints != null) {
        for (Integer touchPoint : touchPoints) {
          if (idToClientWarehouseMap.get(touchPoint) != null) {
            touchPointsStringArray.add(idToClientWarehouseMap.get(touchPoint).getName());
          }
        }
      }
    }

    StringBuilder mailContent = new StringBuilder();
    // Names and addresses are escaped because the body is HTML and these values come from stored
    // data.
    mailContent.append("Start point : " + StringEscapeUtils.escapeHtml(startPoint) + "<br>");
    mailContent.append("End point :  " + StringEscapeUtils.escapeHtml(endPoint) + "<br>");
    // Placement is printed in the zone getIndentTripFromDto gave it, which is the fixed +05:30
    // offset.
    mailContent.append(
        "Placement time : "
            + indentTrip.getPlacementTime().toString("dd/MM/yyyy HH:mm")
            + "<br>");
    mailContent.append("Vehicle type : " + indentTrip.getVehicleType() + "<br>");
    if (touchPointsStringArray.size() > 0) {
      mailContent.append("Touch  Points : "
          + StringEscapeUtils.escapeHtml(StringUtils.join(touchPointsStringArray, " , "))
          + "<br>");
    }
    if (StringUtils.isNotEmpty(indentTrip.getInstructions())) {
      mailContent.append(
          "Instructions : " + StringEscapeUtils.escapeHtml(indentTrip.getInstructions()) + "<br>");
    }
    // Temperature settings are looked up with the DTO's client id and shown only when a setting
    // exists for that commodity and client.
    if (indentTrip.getCommodity() != null) {
      Map<Integer, Commodity> idToCommodityMap = commodityService.getIdToCommodityMap();
      if (idToCommodityMap != null) {
        if (idToCommodityMap.get(indentTrip.getCommodity()) != null) {
          Commodity commodity = idToCommodityMap.get(indentTrip.getCommodity());
          mailContent.append(
              "Commodity : "
                  + idToCommodityMap.get(indentTrip.getCommodity()).getCommodity()
                  + "<br>");

          Integer commodityId = commodity.getId();
          Integer clientId = indentTripDto.getClientId();

          CommodityTemperature commodityTemperature = commodityTemperatureService.getByCommodityIdAndClientId(commodityId, clientId);

          if (commodityTemperature != null) {
            mailContent.append(
                "Set Temperature : "
                    + commodityTemperature.getSetTemp()
                    + "<br>");
            mailContent.append(
                "Mode Of Operation : "
                    + commodityTemperature.getModeOfOperation()
                    + "<br>");
          }
        } else {
          log.error("Commodity not found {}", indentTrip.getCommodity());
        }
      } else {
        log.error("Commodity Map is null");
      }
    }
    mailContent.append("Start Point Address : "
        + StringEscapeUtils.escapeHtml(startClientWarehouseAddress)
        + "<br>");
    mailContent.append("End Point Address : "
        + StringEscapeUtils.escapeHtml(endClientWarehouseAddress)
        + "<br>");
    // Only REGULAR requests state their day count, since ADHOC requests always cover a single day.
    if (indentTrip.getRequestType().equals(RequestType.REGULAR)) {
      mailContent.append(
          "Regular Request : "
              + indentTrip.getNumberOfDaysToContinue()
              + " days"
              + "<br>");
    }
    return mailContent;
  }

  /**
   * Saves a flat snapshot of the trip as an IndentTripManualAudit, stamped with the given user and
   * the current time; create calls it once per day and updateIndent once per update.
   */
  private void setIndentTripAudit(IndentTrip indentTrip, String user) {
    IndentTripManualAudit indentTripManualAudit = new IndentTripManualAudit();
    // BeanUtils copies every readable property whose name and type match a writable property on
    // the audit entity; properties the audit lacks are skipped.
    BeanUtils.copyProperties(indentTrip, indentTripManualAudit);
    indentTripManualAudit.setLastUpdatedBy(user);
    indentTripManualAudit.setLastUpdatedTimestamp(DateTime.now());
    indentTripManualAuditRepository.save(indentTripManualAudit);
  }

  /**
   * Wraps each route id in a suggested-route child pointing at the trip and replaces the trip's
   * suggestion set.
   */
  private void addSuggestedRoutes(List<Integer> suggestedRoutesIdList, IndentTrip indentTripTemporary) {
    Set<IndentTripSuggestedRoute> suggestedRoutesIdSet = new HashSet<IndentTripSuggestedRoute>();
    for (Integer routeId : suggestedRoutesIdList) {
      IndentTripSuggestedRoute indentSuggestedRoute = new IndentTripSuggestedRoute();
      indentSuggestedRoute.setRouteId(routeId);
      indentSuggestedRoute.setIndentSuggestedRouteTrip(indentTripTemporary);
      suggestedRoutesIdSet.add(indentSuggestedRoute);
    }
    indentTripTemporary.setIndentTripSuggestedRouteSet(suggestedRoutesIdSet);
  }

  /**
   * Turns the DTO's ordered touch point ids into children numbered 0, 1, 2 and so on, in list
   * order. The HashSet keeps no order, so this number is the only record of the sequence; readers
   * sort by it before using the ids.
   */
  private void addTouchPointsToIndent(IndentTripDto indentTripDto, IndentTrip indentTripTemporary) {
    Set<IndentTripTouchPoints> touchPointsSet = new HashSet<IndentTripTouchPoints>();
    List<Integer> touchPointsIdList = indentTripDto.getTouchPointsList();
    // Numbering starts at 0 for every trip copy, so each day's touch points carry the same order
    // values.
    int order = 0;
    for (Integer touchPoint : touchPointsIdList) {
      IndentTripTouchPoints indentTripTouchPoint = new IndentTripTouchPoints();
      indentTripTouchPoint.setHubId(touchPoint);
      indentTripTouchPoint.setTouchPointOrder(order);
      indentTripTouchPoint.setIndentTouchPointsTrip(indentTripTemporary);
      touchPointsSet.add(indentTripTouchPoint);
      order++;
    }
    indentTripTemporary.setIndentTripTouchPointSet(touchPointsSet);
  }

  /**
   * Joins the values with RequestVariable.COMMA_STRING and returns null for a null or empty set.
   * The order follows HashSet iteration, not insertion.
   */
  private String getCommaSeparatedStringFromSet(Set<String> values) {
    if (values == null || values.size() == 0) {
      return null;
    }
    String answer = "";
    for (String value : values) {
      answer += value + RequestVariable.COMMA_STRING;
    }
    // Removes exactly one trailing character, the separator added after the last value, so this
    // relies on the separator being a single character.
    return answer.substring(0, answer.length() - 1);
  }

  /**
   * Collects the name of every missing or invalid field into a set and formats one EMPTY_VARIABLE
   * message; null means the trip is valid. FULFILLED indents must also carry a route id and a
   * client route id.
   */
  private String setValidationForIndentTrip(IndentTrip indentTrip) {
    Set<String> nullVariableSet = new HashSet<String>();
    if (StringUtils.isEmpty(indentTrip.getClient()) || indentTrip.getClientId() == null)
      nullVariableSet.add(RequestVariable.CLIENT);
    if (indentTrip.getEndPoint() == null) nullVariableSet.add(RequestVariable.END_POINT);
    if (indentTrip.getPlacementTime() == null)
      nullVariableSet.add(RequestVariable.PLACEMENT_TIME);
    if (indentTrip.getStartPoint() == null) nullVariableSet.add(RequestVariable.START_POINT);
    if (indentTrip.getVehicleType() == null)
      nullVariableSet.add(RequestVariable.VEHICLE_TYPE);
    if (indentTrip.getClientTripType() == null)
      nullVariableSet.add(RequestVariable.CLIENT_TRIP_TYPE);
    // Any request type other than ADHOC or REGULAR, including null, is reported as invalid.
    if (!(RequestType.ADHOC.equals(indentTrip.getRequestType())
        || RequestType.REGULAR.equals(indentTrip.getRequestType())))
      nullVariableSet.add(RequestVariable.REQUEST_TYPE);
    // A null day count never reaches here, because getIndentTripFromDto turns null into 1; only
    // explicit values below 1 fail.
    if (RequestType.REGULAR.equals(indentTrip.getRequestType())
        && (indentTrip.getNumberOfDaysToContinue() == null
            || indentTrip.getNumberOfDaysToContinue() < 1))
      nullVariableSet.add(RequestVariable.NUMBER_OF_DAYS);

    if (indentTrip.getIndentType() == null) nullVariableSet.add(RequestVariable.INDENT_TYPE);

    // Route ids are required only for FULFILLED indents, since only those are matched to a client
    // route.
    if (indentTrip.getIndentType() != null &&
        indentTrip.getIndentType().equals(IndentType.FULFILLED)) {
      if (indentTrip.getRouteId() == null) {
        nullVariableSet.add(RequestVariable.ROUTE_ID);
      }
      if (indentTrip.getClientRouteId() == null) {
        nullVariableSet.add(RequestVariable.CLIENT_ROUTE_ID);
      }
    }

    // An empty set means every check passed; callers treat null as valid.
    if (nullVariableSet.size() == 0) return null;
    String exceptions = getCommaSeparatedStringFromSet(nullVariableSet);
    return String.format(ExceptionStrings.EMPTY_VARIABLE, exceptions);
  }

  /**
   * Maps a request DTO onto a new IndentTrip and fills in defaults. Dispatch becomes placement +
   * 2h when absent, days default to 1, and client trip type defaults to ADHOC_ONE_WAY. UPDATE mode
   * sets the id and status REQUESTED but leaves request type unset. CREATE mode copies the request
   * type and sets status REQUESTED for fulfilled indents, NOT_EXECUTED otherwise.
   */
  private IndentTrip getIndentTripFromDto(IndentTripDto indentTripDto, OperationType operationType) {
    IndentTrip indentTrip = new IndentTrip();
    indentTrip.setClientId(indentTripDto.getClientId());
    indentTrip.setClient(indentTripDto.getClient());
    indentTrip.setVehicleType(indentTripDto.getVehicleType());
    // The DTO's placement is dereferenced here, before any validation, and is shifted into the
    // fixed +05:30 offset.
    indentTrip.setPlacementTime(
        indentTripDto.getPlacementTime().withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)));
    // A supplied dispatch time is kept as sent; only the default is derived, from placement + 2h
    // in +05:30.
    DateTime dispatchTime = indentTripDto.getDispatchTime();
    if (null == dispatchTime) {
      dispatchTime = indentTripDto.getPlacementTime().withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).plusHours(2);
    }
    indentTrip.setDispatchTime(dispatchTime);

    indentTrip.setTat(indentTripDto.getTat());

    indentTrip.setBillingTripType(indentTripDto.getBillingTripType());

    indentTrip.setStartPoint(indentTripDto.getStartPoint());
    indentTrip.setEndPoint(indentTripDto.getEndPoint());
    indentTrip.setInstructions(indentTripDto.getInstructions());
    // Defaulting to 1 means a REGULAR request without a day count still passes validation and
    // plans one day.
    indentTrip.setNumberOfDaysToContinue(
        indentTripDto.getNumberOfDaysToContinue() == null
            ? 1
            : indentTripDto.getNumberOfDaysToContinue());
    indentTrip.setRaisedBy(indentTripDto.getRaisedBy());
    indentTrip.setRemarks(indentTripDto.getRemarks());
    // raisedAt is stamped now and written back into the DTO as well, because template saving later
    // reads it from the DTO.
    DateTime currentTime = DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30));
    indentTrip.setRaisedAt(currentTime);
    indentTripDto.setRaisedAt(currentTime);
    // ADHOC_ONE_WAY is the fallback trip type; it also feeds TAT lookup and template saving.
    indentTrip.setClientTripType(
        indentTripDto.getClientTripType() != null
            ? indentTripDto.getClientTripType()
            : ClientTripType.ADHOC_ONE_WAY);
    indentTrip.setIndentType(indentTripDto.getIndentType());

    if (operationType.equals(OperationType.UPDATE)) {
      indentTrip.setIndentTripId(indentTripDto.getIndentTripId());
      indentTrip.setStatus(Status.REQUESTED);
    } else if (operationType.equals(OperationType.CREATE)) {
      // Request type is copied only on create, so an update cannot change it, and the diff never
      // compares it.
      indentTrip.setRequestType(indentTripDto.getRequestType());
      if (indentTripDto.getIndentType() != null &&
          indentTripDto.getIndentType().equals(IndentType.FULFILLED)) {
        indentTrip.setStatus(Status.REQUESTED);
      } else {
        indentTrip.setStatus(Status.NOT_EXECUTED);
      }
    }
    indentTrip.setCommodity(indentTripDto.getCommodity());
    indentTrip.setRouteId(indentTripDto.getRouteId());
    indentTrip.setClientRouteId(indentTripDto.getClientRouteId());
    indentTrip.setDetentionHours(indentTripDto.getDetentionHours());
    indentTrip.setCdmName(indentTripDto.getCdmName());
    indentTrip.setMarketDeskExecutiveName(indentTripDto.getMarketDeskExecutiveName());
    indentTrip.setOpsRepName(indentTripDto.getOpsRepName());
    indentTrip.setPodType(indentTripDto.getPodType());

    // Copies loading charges from the first DTO and unloading charges from the last one onto the
    // trip's own fields.
    setLoadingUnloadingChargeDetails(indentTrip, indentTripDto.getLoadingUnloadingDataDTOList());
    return indentTrip;
  }

  /**
   * Needs at least two entries: index 0 gives the loading fields and the last index gives the
   * unloading fields. With three entries, the middle one is not copied onto the trip, though it is
   * still saved as its own charge row. Zero or one entry leaves all these fields unset.
   */
  private void setLoadingUnloadingChargeDetails(IndentTrip indentTrip, List<LoadingUnloadingDataDTO> loadingUnloadingDataDTOs) {
    if(!CollectionUtils.isEmpty(loadingUnloadingDataDTOs) && loadingUnloadingDataDTOs.size() > 1) {
      LoadingUnloadingDataDTO loadingData = null;
      LoadingUnloadingDataDTO unloadingData = null;
        // The size check above ensures these are different elements.
        loadingData = loadingUnloadingDataDTOs.get(0);
        unloadingData = loadingUnloadingDataDTOs.get(loadingUnloadingDataDTOs.size()-1);

        indentTrip.setLoadingCharges(loadingData.getCharge());
        indentTrip.setLoadingChargeType(loadingData.getChargeType());
        indentTrip.setLoadingLrCharges(loadingData.getLrCharges());
        indentTrip.setLoadingUnitName(loadingData.getUnitName());
        indentTrip.setIsLoadingReimbursed(loadingData.getIsReimbursed());

        indentTrip.setUnloadingCharges(unloadingData.getCharge());
        indentTrip.setUnloadingChargeType(unloadingData.getChargeType());
        indentTrip.setUnloadingUnitName(unloadingData.getUnitName());
        indentTrip.setUnloadingLrCharges(unloadingData.getLrCharges());
        indentTrip.setIsUnloadingReimbursed(unloadingData.getIsReimbursed());
      }
  }

  /**
   * Builds the remote route payload and returns the vehicle planning id the remote service
   * assigns.
   */
  private BigInteger createNewRoute(IndentTrip indentTrip) {
    RouteDto routeDto = getRouteDtoFromIndentTrip(indentTrip);
    return createRouteOpc(routeDto);
  }

  /**
   * Formats placement and dispatch as "dd-MM-yyyy HH:mm" strings in the trip's zone and maps the
   * vehicle type to a size code. Plain and REEFER variants share "22", "32" or "24", and single
   * axle is "32SA". Any other type leaves the code unset, while actVehicleType always carries the
   * exact enum.
   */
  private RouteDto getRouteDtoFromIndentTrip(IndentTrip indentTrip) {
    RouteDto routeDto = new RouteDto();
    // Seconds and milliseconds are dropped by this pattern, so 08:00:45 is sent as 08:00.
    String placementJodaTime = indentTrip.getPlacementTime().toString("dd-MM-yyyy HH:mm");
    String dispatchJodaTime = indentTrip.getDispatchTime().toString("dd-MM-yyyy HH:mm");

    routeDto.setClient(indentTrip.getClient());
    routeDto.setClientId(indentTrip.getClientId());
    routeDto.setPlacementTime(placementJodaTime);
    routeDto.setDispatchTime(dispatchJodaTime);
    if (indentTrip.getVehicleType().equals(VehicleType.TYPE_22)) routeDto.setVehicleType("22");
    else if (indentTrip.getVehicleType().equals(VehicleType.TYPE_32)) routeDto.setVehicleType("32");
    else if (indentTrip.getVehicleType().equals(VehicleType.TYPE_22_REEFER)) routeDto.setVehicleType("22");
    else if (indentTrip.getVehicleType().equals(VehicleType.TYPE_32_REEFER)) routeDto.setVehicleType("32");
    else if (indentTrip.getVehicleType().equals(VehicleType.TYPE_24_REEFER)) routeDto.setVehicleType("24");
    else if (indentTrip.getVehicleType().equals(VehicleType.TYPE_24)) routeDto.setVehicleType("24");
    else if (indentTrip.getVehicleType().equals(VehicleType.TYPE_32_SINGLE_AXLE)) routeDto.setVehicleType("32SA");
    routeDto.setCreatedBy(indentTrip.getRaisedBy());
    routeDto.setTat(indentTrip.getTat());
    routeDto.setStartCWHId(indentTrip.getStartPoint());
    routeDto.setEndCWHId(indentTrip.getEndPoint());
    routeDto.setCommodityId(indentTrip.getCommodity());
    routeDto.setClientTripType(indentTrip.getClientTripType());
    routeDto.setActVehicleType(indentTrip.getVehicleType());
    // Marks the planning as INDENT, the same trip type getUnplannedTrips later queries by.
    routeDto.setScheduledTripType(ScheduledTripType.INDENT);
    routeDto.setClientRouteId(indentTrip.getClientRouteId());
    routeDto.setRouteId(indentTrip.getRouteId());
    routeDto.setBillingTripType(indentTrip.getBillingTripType());
    return routeDto;
  }

  /**
   * Pairs each given planning with the indent trip that references it, using one IN query. Trips
   * whose planning id is not in the input are skipped, and plannings without a trip are absent
   * from the result. The map is keyed by the VehiclePlanning object, so its iteration order is not
   * the input order.
   */
  private Map<VehiclePlanning, IndentTrip> getVehiclePlanningToIndentTripMap(List<VehiclePlanning> unplannedList) {
    Map<BigInteger, VehiclePlanning> idToVehiclePlanningMap =
        new HashMap<BigInteger, VehiclePlanning>();
    List<BigInteger> vehiclePlanningIdList = new ArrayList<BigInteger>();
    for (VehiclePlanning vehiclePlanning : unplannedList) {
      idToVehiclePlanningMap.put(vehiclePlanning.getId(), vehiclePlanning);
      vehiclePlanningIdList.add(vehiclePlanning.getId());
    }
    // One query for all ids instead of one lookup per planning.
    List<IndentTrip> indentTripList =
        indentTripRepository.findByVehiclePlanningIdIn(vehiclePlanningIdList);
    Map<VehiclePlanning, IndentTrip> vehiclePlanningToIndentTripMap =
        new HashMap<VehiclePlanning, IndentTrip>();
    // If two trips point to the same planning, the one read later replaces the earlier one.
    for (IndentTrip indentTrip : indentTripList) {
      if (idToVehiclePlanningMap.get(indentTrip.getVehiclePlanningId()) != null)
        vehiclePlanningToIndentTripMap.put(
            idToVehiclePlanningMap.get(indentTrip.getVehiclePlanningId()), indentTrip);
    }
    return vehiclePlanningToIndentTripMap;
  }

  /**
   * Lists every INDENT-type vehicle planning that has an indent trip, together with that trip and
   * its suggested routes resolved against all routes. No status filter is applied in this method,
   * and the result order follows the HashMap.
   */
  @Override
  public List<UnplannedTripsDto> getUnplannedTrips() {
    // The full route map is loaded once so each suggested route id is resolved without another
    // query.
    Map<Integer, Route> idToRouteMap = routeService.getAllIdToRouteMap();
    // Selects by trip type only.
    List<VehiclePlanning> unplannedList =
        vehiclePlanningMySQLRepository.findByTripType(ScheduledTripType.INDENT);
    Map<VehiclePlanning, IndentTrip> vehiclePlanningToIndentTripMap =
        getVehiclePlanningToIndentTripMap(unplannedList);
    List<UnplannedTripsDto> unplannedTripDtoList = new ArrayList<UnplannedTripsDto>();
    // Plannings without a matching indent trip never appear, because the map only holds matched
    // pairs.
    for (VehiclePlanning vehiclePlanning : vehiclePlanningToIndentTripMap.keySet()) {
      UnplannedTripsDto unplannedTripDto = new UnplannedTripsDto();
      unplannedTripDto.setVehiclePlanning(vehiclePlanning);
      IndentTripDto indentTripDto = new IndentTripDto(vehiclePlanningToIndentTripMap.get(vehiclePlanning));
      unplannedTripDto.setIndentTripDto(indentTripDto);
      unplannedTripDtoList.add(unplannedTripDto);
      List<Route> suggestedRouteList = new ArrayList<Route>();
      Set<IndentTripSuggestedRoute> suggestedIndentTripRouteList =
          vehiclePlanningToIndentTripMap.get(vehiclePlanning).getIndentTripSuggestedRouteSet();
      // Suggested route ids with no entry in the route map are dropped.
      for (IndentTripSuggestedRoute suggestedRoute : suggestedIndentTripRouteList) {
        if (idToRouteMap.get(suggestedRoute.getRouteId()) != null)
          suggestedRouteList.add(idToRouteMap.get(suggestedRoute.getRouteId()));
      }
      unplannedTripDto.setSuggestedRoutesList(suggestedRouteList);
    }
    return unplannedTripDtoList;
  }

  /**
   * Returns the templates raised by the given user, with display names filled in. The client code
   * is replaced by the client's display code when that client is known. Warehouse and commodity
   * ids get their names, with empty text for unknown ids.
   */
  @Override
  public List<IndentTemplateDto> getTemplatesForUser(String user) {
    List<TemplateDetail> templateDetailList = indentTemplateRepository.findByRaisedBy(user);
    Map<Integer, ClientWareHouse> idToClientWarehouseMap =
        clientWareHouseService.getAllWarehouseMapByIds();
    Map<Integer, Commodity> idToCommodityMap = commodityService.getIdToCommodityMap();
    Map<String, Client> clientMap = clientService.getClientCodeToClientMap();
    List<IndentTemplateDto> templateDtoList = new ArrayList<IndentTemplateDto>();
    for (TemplateDetail td : templateDetailList) {
      IndentTemplateDto itd = getDtoFromTemplate(td);
      // Falls back to the raw client code when the template has no client or the code is not in
      // the client map.
      String displayClientCode = td.getClient();
      if(null != td.getClient()) {
        Client client = clientMap.get(td.getClient());
        if(null != client) {
          displayClientCode = client.getDisplayClientCode();
        }
      }
      itd.setDisplayClientCode(displayClientCode);

      // Unknown warehouse ids become empty names instead of leaving the field null.
      itd.setEndPointName(
          idToClientWarehouseMap.get(td.getEndPoint()) == null
              ? ""
              : idToClientWarehouseMap.get(td.getEndPoint()).getName());
      itd.setStartPointName(
          idToClientWarehouseMap.get(td.getStartPoint()) == null
              ? ""
              : idToClientWarehouseMap.get(td.getStartPoint()).getName());

      // The name list is set only when the template has touch points; otherwise the DTO's name
      // list stays as the DTO leaves it.
      List<String> touchPointsNameList = new ArrayList<String>();
      List<Integer> touchPointIdList = itd.getTouchPointsList();
      if (touchPointIdList != null && touchPointIdList.size() > 0) {
        for (Integer touchPointId : touchPointIdList) {
          touchPointsNameList.add(
              idToClientWarehouseMap.get(touchPointId) == null
                  ? ""
                  : idToClientWarehouseMap.get(touchPointId).getName());
        }

        itd.setTouchPointsNameList(touchPointsNameList);
      }
      // The commodity name is set only for templates that store a commodity id; unknown ids give
      // an empty name.
      if (itd.getCommodity() != null)
        itd.setCommodityName(
            idToCommodityMap.get(itd.getCommodity()) == null
                ? ""
                : idToCommodityMap.get(itd.getCommodity()).getCommodity());
      itd.setClientTripType(td.getClientTripType());
      templateDtoList.add(itd);
    }
    return templateDtoList;
  }

  /**
   * Copies template fields into a DTO and parses the stored touch point text back into ids.
   */
  private IndentTemplateDto getDtoFromTemplate(TemplateDetail td) {
    IndentTemplateDto itd = new IndentTemplateDto();
    itd.setClient(td.getClient());
    itd.setCommodity(td.getCommodity());
    itd.setEndPoint(td.getEndPoint());
    itd.setStartPoint(td.getStartPoint());
    itd.setMarketAdvance(td.getMarketAdvance());
    itd.setMarketBrokerage(td.getMarketBrokerage());
    itd.setMarketPrice(td.getMarketPrice());
    itd.setTemplateName(td.getTemplateName());
    itd.setVehicleType(td.getVehicleType());
    // Touch points are stored on the template as comma-separated text; empty or null text leaves
    // the DTO's list unset.
    if (StringUtils.isNotEmpty(td.getTouchPointsList())) {
      List<Integer> touchPointsList = new ArrayList<Integer>();

      // Each part must be a plain integer with no spaces, for example "12,40" gives [12, 40]; any
      // other part makes Integer.valueOf throw NumberFormatException.
      String[] touchPointsArray = td.getTouchPointsList().split(",");
      for (String touchPoint : touchPointsArray) {
        touchPointsList.add(Integer.valueOf(touchPoint));
      }
      itd.setTouchPointsList(touchPointsList);
    }
    return itd;
  }

  /**
   * Posts a RouteDto to the remote route-creation endpoint and returns the vehicle planning id
   * from the body, which may be null. HTTP errors are not caught, so they propagate and roll back
   * createIndentTrip.
   */
  private BigInteger createRouteOpc(RouteDto routeDto) {
    final RestTemplate restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

    // The configured URL is a format string whose placeholder receives the client id.
    final String opcUrl = opcConfig.opcRouteCreationUrl;
    final String uri = String.format(opcUrl, routeDto.getClientId());
    // These values expand URI template variables named in the URL, here setting the scheduled trip
    // type to INDENT.
    final Map<String, Object> vars = new HashMap<>();
    vars.put(RequestVariable.SCHEDULED_TRIP_TYPE, ScheduledTripType.INDENT);

    return restTemplate.postForEntity(uri, routeDto, BigInteger.class, vars).getBody();
  }

  /**
   * Checks whether value appears in array between indexes start and end, both inclusive. It
   * returns false for a null or empty value or an empty range. Example: a two-part route gives
   * start 1 and end 0, so the search is skipped and returns false.
   */
  private Boolean arrayContainsString(String value, String[] array, int start, int end) {
    // The range check also keeps the loop from running when start is past end.
    if (start <= end && !StringUtils.isEmpty(value)) {
      for (int i = start; i <= end; i++) {
        String arrayValue = array[i];
        if (arrayValue.equals(value)) return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Finds active routes whose names fit the requested stops. A name is split on "-" into hub
   * codes: its first code must be the start's hub, its last code the end's hub, and each touch
   * point's hub must appear in between. The part count must equal the number of distinct
   * warehouses. Example: start hub "AAA", touch hub "BBB", end hub "CCC" match route
   * "AAA-BBB-CCC". Every warehouse id must resolve to a warehouse with a hub, because none of
   * these lookups is null-checked.
   */
  @Override
  public List<Route> getSuggestedRoutes(
      final Integer startPoint, final Integer endPoint, final List<Integer> touchPoints) {

    // A set is used, so a warehouse listed twice counts once in the part-count comparison below.
    Set<Integer> clientWarehouseSet = new HashSet<Integer>();
    clientWarehouseSet.add(startPoint);
    clientWarehouseSet.add(endPoint);

    if (touchPoints != null) {
      for (Integer warehouse : touchPoints) {
        clientWarehouseSet.add(warehouse);
      }
    }

    List<Integer> warehouseList = new ArrayList<Integer>();

    warehouseList.addAll(clientWarehouseSet);

    // Only the warehouses named in this request are loaded, not the whole warehouse table.
    Map<Integer, ClientWareHouse> idToWarehouseMap =
        clientWareHouseService.getMapByIds(warehouseList);

    // Warehouses without a hub are left out of the hub lookup, so their hub codes cannot be found
    // later.
    List<Integer> hubIdList = new ArrayList<Integer>();
    for (Integer clientWarehouse : idToWarehouseMap.keySet()) {
      if (idToWarehouseMap.get(clientWarehouse).getHubId() != null)
        hubIdList.add(idToWarehouseMap.get(clientWarehouse).getHubId());
    }

    // One batched hub lookup serves the start, end and every touch point.
    Map<Integer, Hub> idToHubmap = hubService.getIdToHubMap(hubIdList);

    Hub startHub = idToHubmap.get(idToWarehouseMap.get(startPoint).getHubId());
    Hub endHub = idToHubmap.get(idToWarehouseMap.get(endPoint).getHubId());

    String startHubName = startHub.getHubCode();

    String endHubName = endHub.getHubCode();

    // Scans all active routes in memory and matches them by name; no query filters by hub.
    List<Route> routeList = routeMySqlRepository.findByIsActive(true);
    Map<Integer, Route> idToRouteMap = new HashMap<Integer, Route>();
    for (Route route : routeList) {
      idToRouteMap.put(route.getId(), route);
    }

    List<Route> resultantRouteList = new ArrayList<Route>();

    for (Route route : routeList) {
      String[] routeArray = route.getRouteName().split("-");
      // The part count has to equal the number of distinct warehouses, so a route with an extra
      // intermediate stop is not a match.
      if (clientWarehouseSet.size() == routeArray.length
          && routeArray[0].equals(startHubName)
          && routeArray[routeArray.length - 1].equals(endHubName)) {
        Boolean touchPointsFound = true;
        // Touch points are checked only by presence within the inner range, not by order, so
        // "AAA-CCC-BBB-DDD" matches touch points in either order.
        if (touchPoints != null && touchPoints.size() > 0) {
          for (Integer touchPoint : touchPoints) {
            if (!arrayContainsString(
                idToHubmap.get(idToWarehouseMap.get(touchPoint).getHubId()).getHubCode(),
                routeArray,
                1,
                routeArray.length - 2)) {
              touchPointsFound = false;
              break;
            }
          }
        }
        if (touchPointsFound) resultantRouteList.add(route);
      }
    }
    return resultantRouteList;
  }

  /**
   * Widens one user into the set of users whose indents they may see. A user with no zones sees
   * only their own indents; a user with zone ALL sees every user's; otherwise they see the users
   * mapped to their zones.
   */
  private List<String> getUserEmailIdList(final String userEmailId) {
    final List<String> indentUserZoneList =
        indentUserMapService.getIndentUserZoneFromUserEmailId(userEmailId);
    // Returning the user's own id keeps users without a zone mapping limited to their own indents.
    if (indentUserZoneList.isEmpty()) {
      return Arrays.asList(userEmailId);
    } else {
      if (indentUserZoneList.contains(IndentUserZone.ALL.name())) {
        return indentUserMapService.getAllUserEmailIdList();
      } else {
        return indentUserMapService.getUserEmailIdListFromZone(indentUserZoneList);
      }
    }
  }

  /**
   * Lighter listing that reads alias rows through a custom repository query and converts each one
   * to a tiny DTO. A null user or period returns an empty list instead of querying.
   */
  @Override
  public List<IndentPlanningTripsTinyDto> getIndentsForUserV2(String user, Integer period) {
    if (null != period && null != user) {
      // The window starts at today's midnight in +05:30, minus period days. Example: period 7 at
      // 10:00 on the 15th starts at 00:00 on the 8th.
      final DateTime dateTime =
          DateTime.now()
              .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
              .withTimeAtStartOfDay()
              .minusDays(period);

      final List<String> userEmailIdList = getUserEmailIdList(user);

      log.info("Received emailIdList {} for user {}", userEmailIdList.toString(), user);

      // The rows cover every user the caller may see, raised at or after the window start.
      final List<IndentTripsAliasDto> indentTripsAliasDtoList =
          indentTripCustomMySqlRepository.getIndentTrips(userEmailIdList, dateTime);

      return indentTripsAliasDtoList
          .stream()
          .map(IndentTripsAliasDto::convert)
          .collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Full listing of indents raised by the visible users since midnight period days ago. Each trip
   * is returned with its warehouse names, commodity name, touch point names, vehicle planning and
   * route name. An inactive planning makes the returned status DENIED, but only in the DTO;
   * nothing is saved.
   */
  @Override
  public List<IndentPlanningTripsDto> getIndentsForUser(String user, Integer period) {
    Map<Integer, ClientWareHouse> idToClientWarehouseMap =
        clientWareHouseService.getAllWarehouseMapByIds();
    Map<Integer, Commodity> idToCommodityMap = commodityService.getIdToCommodityMap();
    List<IndentPlanningTripsDto> resultantList = new ArrayList<IndentPlanningTripsDto>();
    // Subtracting days first and then setting the time to 00:00 gives the same start of day as the
    // V2 method.
    DateTime startDateTime = DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30));
    startDateTime = startDateTime.minusDays(period);
    startDateTime = startDateTime.withTime(0, 0, 0, 0);
    List<String> userEmailIdList = getUserEmailIdList(user);
    log.info("Received emailIdList {} for user {}", userEmailIdList.toString(), user);
    // Trips are matched on raisedBy among the visible users and raisedAt on or after the start.
    List<IndentTrip> indentTripListForUser =
        indentTripRepository.findByRaisedByInAndRaisedAtGreaterThanEqual(userEmailIdList, startDateTime);
    // With no trips found, the planning query is skipped and an empty list is returned.
    if (indentTripListForUser.size() > 0) {
      Map<BigInteger, VehiclePlanning> idToVehiclePlanningMap =
          new HashMap<BigInteger, VehiclePlanning>();
      List<BigInteger> vehiclePlanningIdList = new ArrayList<BigInteger>();
      // Unfulfilled trips carry no planning id, so only fulfilled ones add ids to the batch query.
      for (IndentTrip indentTrip : indentTripListForUser) {
        if (indentTrip.getVehiclePlanningId() != null)
          vehiclePlanningIdList.add(indentTrip.getVehiclePlanningId());
      }
      // One IN query loads every linked planning so each trip can be joined through the map below.
      List<VehiclePlanning> vehiclePlanningList =
          vehiclePlanningMySQLRepository.findByIdIn(vehiclePlanningIdList);
      // A null planning list returns no trips at all, while an empty one still lists every trip
      // with a null planning.
      if (null != vehiclePlanningList) {
        for (VehiclePlanning vehiclePlanning : vehiclePlanningList) {
          idToVehiclePlanningMap.put(vehiclePlanning.getId(), vehiclePlanning);
        }
        // Each trip yields one DTO, whether or not its planning was found.
        for (IndentTrip indentTrip : indentTripListForUser) {
          IndentPlanningTripsDto indentPlanningTripsDto = new IndentPlanningTripsDto();
          indentPlanningTripsDto.setStartPoint(
              idToClientWarehouseMap.get(indentTrip.getStartPoint()) == null
                  ? ""
                  : idToClientWarehouseMap.get(indentTrip.getStartPoint()).getName());
          indentPlanningTripsDto.setEndPoint(
              idToClientWarehouseMap.get(indentTrip.getEndPoint()) == null
                  ? ""
                  : idToClientWarehouseMap.get(indentTrip.getEndPoint()).getName());
          IndentTripDto indentTripDto = new IndentTripDto(indentTrip);
          if (indentTrip.getCommodity() != null)
            indentTripDto.setCommodityName(
                idToCommodityMap.get(indentTrip.getCommodity()) == null
                    ? ""
                    : idToCommodityMap.get(indentTrip.getCommodity()).getCommodity());
          List<String> touchPointsNameList = new ArrayList<String>();
          // Touch point ids come from the DTO built from the trip, and unknown ids are shown as
          // empty names, keeping their position.
          List<Integer> touchPointIdList = indentTripDto.getTouchPointsList();

          if (touchPointIdList != null && touchPointIdList.size() > 0) {
            for (Integer touchPointId : touchPointIdList) {
              touchPointsNameList.add(
                  idToClientWarehouseMap.get(touchPointId) == null
                      ? ""
                      : idToClientWarehouseMap.get(touchPointId).getName());
            }
            indentTripDto.setTouchPointsNameList(touchPointsNameList);
          }
          indentPlanningTripsDto.setIndentTripDto(indentTripDto);
          // Null when the trip has no planning id or the planning was not returned; the route name
          // is then left unset too.
          indentPlanningTripsDto.setVehiclePlanning(
              idToVehiclePlanningMap.get(indentTrip.getVehiclePlanningId()));
          if (idToVehiclePlanningMap.get(indentTrip.getVehiclePlanningId()) != null) {
            VehiclePlanning vehiclePlanning =
                idToVehiclePlanningMap.get(indentTrip.getVehiclePlanningId());
            if (vehiclePlanning.getVehicleRoute() != null) {
              indentPlanningTripsDto.setRouteName(vehiclePlanning.getVehicleRoute().getRouteName());
            }
          }
          // Reports DENIED for trips whose planning exists but is inactive, unless the trip is
          // already DENIED; the stored status is not changed.
          if (null != indentPlanningTripsDto.getVehiclePlanning()
              && null != indentPlanningTripsDto.getIndentTripDto()
              && !indentPlanningTripsDto.getVehiclePlanning().getIsActive()
              && !Status.DENIED.equals(indentPlanningTripsDto.getIndentTripDto().getStatus())) {
            indentPlanningTripsDto.getIndentTripDto().setStatus(Status.DENIED);
          }
          resultantList.add(indentPlanningTripsDto);
        }
      }
    }

    log.info("Received {} indents for user {}", resultantList.size(), user);
    return resultantList;
  }

  /**
   * Compares the stored trip with the request and applies each allowed change to four objects.
   * indentTripFromDb is a working copy used for validation, indentTripToBeUpdated is a sparse
   * delta later copied onto a fresh entity, and vehiclePlanning and schedulePlan are sparse copies
   * sent to the remote service. originalVehiclePlanning is the loaded planning and supplies only
   * the status. Each change adds a change-log line for the audit and a readable line for the mail.
   * At the end the route and TAT are resolved again if anything changed.
   */
  private UpdateObject updateIndent(
      IndentTrip indentTripFromDb,
      IndentTrip requestedIndent,
      IndentTrip indentTripToBeUpdated,
      IndentTripDto indentTripDto,
      VehiclePlanning originalVehiclePlanning,
      VehiclePlanning vehiclePlanning,
      SchedulePlan schedulePlan,
      Map<Integer, ClientWareHouse> idToClientWarehouseMap)
      throws ParseException, ValidationException {
    // Any applied change sets this flag, and updateIndentTrip does nothing remote or local when it
    // stays false.
    boolean changeEncountered = false;
    boolean recommendedRoutesNeedsToBeChanged = false;
    boolean touchPointsListChanged = false;
    // A null status permits every field, the same as PLANNED.
    String vehiclePlanningStatus = originalVehiclePlanning.getStatus();

    Boolean startPointChanged = false;
    Boolean endPointChanged = false;
    Boolean vehicleTypeChanged = false;
    Boolean clientTripTypeChanged = false;
    Map<Integer, Commodity> idToCommodityMap = commodityService.getIdToCommodityMap();

    List<String> changeStringArray = new ArrayList<String>();

    List<String> objectsUpdatedArray = new ArrayList<String>();

    // First tier, editable while the planning is PLANNED, PLACED or RUNNING (or has no status):
    // end point, client trip type, instructions and touch points.
    if (vehiclePlanningStatus == null
        || vehiclePlanningStatus.equals(RequestVariable.VEHICLE_PLANNING_PLANNED)
        || vehiclePlanningStatus.equals(RequestVariable.VEHICLE_PLANNING_PLACED)
        || vehiclePlanningStatus.equals(RequestVariable.VEHICLE_PLANNING_RUNNING)) {

      // Compared by int value, so the stored end point must be non-null; a null requested end
      // point means no change.
      if (requestedIndent.getEndPoint() != null
          && indentTripFromDb.getEndPoint().intValue() != requestedIndent.getEndPoint().intValue()) {
        String previousEndPoint =
            idToClientWarehouseMap.get(indentTripFromDb.getEndPoint()) == null
                ? ""
                : idToClientWarehouseMap.get(indentTripFromDb.getEndPoint()).getName();
        String newEndPoint =
            idToClientWarehouseMap.get(requestedIndent.getEndPoint()) == null
                ? ""
                : idToClientWarehouseMap.get(requestedIndent.getEndPoint()).getName();
        objectsUpdatedArray.add("End Point  : " + StringEscapeUtils.escapeHtml(newEndPoint));
        changeStringArray.add(
            String.format(
                RequestVariable.CHANGE_LOG,
                RequestVariable.END_POINT,
                previousEndPoint,
                newEndPoint));
        // The working copy is updated too, so the validation after the diff checks the trip as it
        // will look once saved.
        indentTripFromDb.setEndPoint(requestedIndent.getEndPoint());
        indentTripToBeUpdated.setEndPoint(requestedIndent.getEndPoint());
        changeEncountered = true;
        recommendedRoutesNeedsToBeChanged = true;
        // The schedule plan copy receives only the fields that changed, leaving every other field
        // unset.
        schedulePlan.setEndPointId(requestedIndent.getEndPoint());
        endPointChanged = true;
      }
      // Enum identity comparison; a null requested value means no change.
      if (requestedIndent.getClientTripType() != null
          && indentTripFromDb.getClientTripType() != requestedIndent.getClientTripType()) {
        objectsUpdatedArray.add("Client Trip type  : " + requestedIndent.getClientTripType());
        changeStringArray.add(
            String.format(
                RequestVariable.CHANGE_LOG,
                RequestVariable.CLIENT_TRIP_TYPE,
                indentTripFromDb.getClientTripType(),
                requestedIndent.getClientTripType()));
        indentTripFromDb.setClientTripType(requestedIndent.getClientTripType());
        indentTripToBeUpdated.setClientTripType(requestedIndent.getClientTripType());
        changeEncountered = true;
        schedulePlan.setClientTripType(requestedIndent.getClientTripType());
        clientTripTypeChanged = true;
      }
      // An empty requested instruction counts as no change, so this path cannot clear
      // instructions.
      if (StringUtils.isNotEmpty(requestedIndent.getInstructions())
          && !requestedIndent.getInstructions().equals(indentTripFromDb.getInstructions())) {
        String previousInstructions = indentTripFromDb.getInstructions();
        String newInstructions = requestedIndent.getInstructions();
        objectsUpdatedArray.add(
            "Instructions  : " + StringEscapeUtils.escapeHtml(newInstructions));
        changeStringArray.add(
            String.format(
                RequestVariable.CHANGE_LOG,
                RequestVariable.INSTRUCTIONS,
                previousInstructions,
                newInstructions));
        indentTripFromDb.setInstructions(requestedIndent.getInstructions());
        indentTripToBeUpdated.setInstructions(requestedIndent.getInstructions());
        changeEncountered = true;
      }
      // A null request list is treated as empty, so when the stored trip has touch points,
      // omitting the list counts as removing them all.
      List<Integer> touchPointsIdList = new ArrayList<Integer>();
      if (indentTripDto.getTouchPointsList() != null) touchPointsIdList =
          indentTripDto.getTouchPointsList();
      List<String> previousTouchPointsList = new ArrayList<String>();
      List<String> newTouchPointsList = new ArrayList<String>();
      Set<IndentTripTouchPoints> touchPointsSetFromDb =
          indentTripFromDb.getIndentTripTouchPointSet();

      List<Integer> touchPointsIdListFromDb = new ArrayList<Integer>();

      // Stored touch points are sorted by their order value so they can be compared position by
      // position with the request.
      if(touchPointsSetFromDb!=null && touchPointsSetFromDb.size()>0){

        List<IndentTripTouchPoints> orderWiseTouchPointsList = new ArrayList<IndentTripTouchPoints>();

        orderWiseTouchPointsList.addAll(touchPointsSetFromDb);

        // Sorting uses the natural ordering of IndentTripTouchPoints.
        Collections.sort(orderWiseTouchPointsList);

        for(IndentTripTouchPoints tp : orderWiseTouchPointsList){
          touchPointsIdListFromDb.add(tp.getHubId());
          previousTouchPointsList.add(idToClientWarehouseMap.get(tp.getHubId()) == null
                  ? ""
                  : idToClientWarehouseMap.get(tp.getHubId()).getName());
        }
      }

      // Order matters: stored [5, 9] against requested [9, 5] has the same size but differs at
      // index 0, so it counts as changed.
      if (touchPointsIdList.size() == touchPointsIdListFromDb.size()) {
        for (int i = 0; i < touchPointsIdList.size(); i++) {
          if (touchPointsIdList.get(i).intValue() != touchPointsIdListFromDb.get(i).intValue()) {
            touchPointsListChanged = true;
            changeEncountered = true;
            recommendedRoutesNeedsToBeChanged = true;
            break;
          }
        }
      } else {
        // A different count is always a change, including from two touch points to none.
        touchPointsListChanged = true;
        changeEncountered = true;
        recommendedRoutesNeedsToBeChanged = true;
      }

      // Rebuilds the children in request order, numbered from 0 like addTouchPointsToIndent does,
      // and replaces the sets on both the working copy and the delta.
      if (touchPointsListChanged) {
        Set<IndentTripTouchPoints> touchPointsSet = new HashSet<IndentTripTouchPoints>();
        // Renumbering from 0 keeps the sort order that later readers rely on.
        int order = 0;
        for (Integer touchPoint : touchPointsIdList) {
          IndentTripTouchPoints indentTripTouchPoint = new IndentTripTouchPoints();
          indentTripTouchPoint.setHubId(touchPoint);
          indentTripTouchPoint.setTouchPointOrder(order);
          indentTripTouchPoint.setIndentTouchPointsTrip(indentTripFromDb);
          indentTripTouchPoint.setIndentTouchPointsTrip(indentTripToBeUpdated);
          newTouchPointsList.add(
              idToClientWarehouseMap.get(touchPoint) == null
                  ? ""
                  : idToClientWarehouseMap.get(touchPoint).getName());
          touchPointsSet.add(indentTripTouchPoint);
          order++;
        }
        // Clearing before adding replaces the children instead of merging old and new ones.
        indentTripFromDb.clearIndentTouchPointChildren();
        indentTripFromDb.addTouchPointChildren(touchPointsSet);
        // The delta starts with no touch point set, so an empty one is created before it is
        // cleared and filled.
        if (indentTripToBeUpdated.getIndentTripTouchPointSet() == null) {
          indentTripToBeUpdated.setIndentTripTouchPointSet(
              new HashSet<IndentTripTouchPoints>());
        }
        indentTripToBeUpdated.clearIndentTouchPointChildren();
        indentTripToBeUpdated.addTouchPointChildren(touchPointsSet);
        // Both sides are joined with ',' for the audit log; the mail line below escapes the new
        // names.
        changeStringArray.add(
            String.format(
                RequestVariable.CHANGE_LOG,
                RequestVariable.TOUCH_POINTS,
                StringUtils.join(previousTouchPointsList, ','),
                StringUtils.join(newTouchPointsList, ',')));
        objectsUpdatedArray.add(
            "Touch Points : "
                + StringEscapeUtils.escapeHtml(StringUtils.join(newTouchPointsList, ',')));
      }
    }

    // Second tier, editable only while the planning is PLANNED (or has no status): start point,
    // placement time and vehicle type.
    if (vehiclePlanningStatus == null
        || vehiclePlanningStatus.equals(RequestVariable.VEHICLE_PLANNING_PLANNED)) {
      // Compared by int value like the end point; the stored start point must be non-null.
      if (requestedIndent.getStartPoint() != null
          && indentTripFromDb.getStartPoint().intValue() != requestedIndent.getStartPoint().intValue()) {

        changeEncountered = true;
        recommendedRoutesNeedsToBeChanged = true;
        String previousStartPoint =
            idToClientWarehouseMap.get(indentTripFromDb.getStartPoint()) == null
                ? ""
                : idToClientWarehouseMap.get(indentTripFromDb.getStartPoint()).getName();
        String newStartPoint =
            idToClientWarehouseMap.get(requestedIndent.getStartPoint()) == null
                ? ""
                : idToClientWarehouseMap.get(requestedIndent.getStartPoint()).getName();
        changeStringArray.add(
            String.format(
                RequestVariable.CHANGE_LOG,
                RequestVariable.START_POINT,
                previousStartPoint,
                newStartPoint));
        indentTripFromDb.setStartPoint(requestedIndent.getStartPoint());
        indentTripToBeUpdated.setStartPoint(requestedIndent.getStartPoint());
        schedulePlan.setStartPointId(requestedIndent.getStartPoint());
        objectsUpdatedArray.add("Start Point  : " + StringEscapeUtils.escapeHtml(newStartPoint));
        startPointChanged = true;
      }
      // Only a placement with different milliseconds counts as a change; the same instant in
      // another zone does not.
      if (requestedIndent.getPlacementTime() != null
          && requestedIndent.getPlacementTime().getMillis()
              != indentTripFromDb.getPlacementTime().getMillis()) {
        // Same past-time rule as create, with no override.
        if (requestedIndent.getPlacementTime().getMillis() < DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30)).getMillis()) {
          throw new ValidationException("PlacementTime cannot be before current time.");
        }
        // Same lead limits as create, now + 5h59m59s for non-TRF clients and now + 2h59m59s
        // otherwise. There is no BTRF relaxation and no override flag on this path.
        final DateTime placementTimeLimit =
            requestedIndent.getClient() != null
                    && !requestedIndent.getClient().contains("TRF")
                ? DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30))
                    .plusHours(5)
                    .plusMinutes(59)
                    .plusSeconds(59)
                : DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30))
                    .plusHours(2)
                    .plusMinutes(59)
                    .plusSeconds(59);
        if (requestedIndent.getPlacementTime().getMillis() < placementTimeLimit.getMillis()) {
          throw new ValidationException(
              "Placement Time has to be > '6 hrs + current time' for Client trips");
        }

        // Dispatch comes from the request, which getIndentTripFromDto already defaulted to
        // placement + 2h when it was missing.
        long placementToDispatchMillis =
            requestedIndent.getDispatchTime().getMillis()
                - requestedIndent.getPlacementTime().getMillis();
        changeEncountered = true;
        String previousPlacementTime = indentTripFromDb.getPlacementTime().toString();
        String newPlacementTime = requestedIndent.getPlacementTime().toString();
        changeStringArray.add(
            String.format(
                RequestVariable.CHANGE_LOG,
                RequestVariable.PLACEMENT_TIME,
                previousPlacementTime,
                newPlacementTime));
        // Placement and dispatch are replaced together, so the stored pair always comes from the
        // same request.
        indentTripFromDb.setPlacementTime(requestedIndent.getPlacementTime());
        indentTripFromDb.setDispatchTime(requestedIndent.getDispatchTime());

        indentTripToBeUpdated.setPlacementTime(requestedIndent.getPlacementTime());
        indentTripToBeUpdated.setDispatchTime(requestedIndent.getDispatchTime());

        // The Joda values are formatted as wall-clock text in their own zone, then parsed by
        // SimpleDateFormat in the JVM default zone, so the remote copies keep the same clock
        // reading without seconds.
        String placementJodaTime = indentTripFromDb.getPlacementTime().toString("dd-MM-yyyy HH:mm");
        String dispatchJodaTime = indentTripFromDb.getDispatchTime().toString("dd-MM-yyyy HH:mm");
        // SimpleDateFormat is created per call because instances are not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

        // java.sql.Time keeps the parsed instant; the time-only view is what the planning and
        // schedule fields take.
        Time placementTime = new Time(formatter.parse(placementJodaTime).getTime());
        Time dispatchTime = new Time(formatter.parse(dispatchJodaTime).getTime());

        vehiclePlanning.setPlacementTime(placementTime);
        vehiclePlanning.setDispatchTime(dispatchTime);
        vehiclePlanning.setUpdatedTime(new Date());
        // The date-only pattern parses the leading "dd-MM-yyyy" and ignores the time that follows,
        // giving midnight of the placement day.
        vehiclePlanning.setPlacementDate(dateFormatter.parse(placementJodaTime));

        // The schedule plan gets the same placement time, and the dispatch time as its standard
        // time of departure.
        schedulePlan.setPlacementTime(placementTime);
        schedulePlan.setStandaredTimeOfDepature(dispatchTime);
        objectsUpdatedArray.add(
            "Placement time : " + requestedIndent.getPlacementTime().toString("dd/MM/yyyy HH:mm"));
      }
      // A vehicle type change sets the size code on both copies using the same mapping as
      // getRouteDtoFromIndentTrip; the schedule plan also gets the exact enum.
      if (requestedIndent.getVehicleType() != null
          && !requestedIndent.getVehicleType().equals(indentTripFromDb.getVehicleType())) {
        changeEncountered = true;
        String previousVehicleType = indentTripFromDb.getVehicleType().toString();
        String newVehicleType = requestedIndent.getVehicleType().toString();
        changeStringArray.add(
            String.format(
                RequestVariable.CHANGE_LOG,
                RequestVariable.VEHICLE_TYPE,
                previousVehicleType,
                newVehicleType));

        indentTripFromDb.setVehicleType(requestedIndent.getVehicleType());
        indentTripToBeUpdated.setVehicleType(requestedIndent.getVehicleType());
        // Plain and REEFER variants share a size code, so TYPE_22 to TYPE_22_REEFER leaves the
        // code at "22" and does not trigger the remote delete in deleteVehiclePlanningApplicable.
        if (requestedIndent.getVehicleType().equals(VehicleType.TYPE_22)) {
          vehiclePlanning.setVehicleType("22");
          schedulePlan.setVehicleType("22");
          schedulePlan.setActVehicleType(VehicleType.TYPE_22);
        } else if (requestedIndent.getVehicleType().equals(VehicleType.TYPE_32)) {
          vehiclePlanning.setVehicleType("32");
          schedulePlan.setVehicleType("32");
          schedulePlan.setActVehicleType(VehicleType.TYPE_32);
        } else if (requestedIndent.getVehicleType().equals(VehicleType.TYPE_22_REEFER)) {
          vehiclePlanning.setVehicleType("22");
          schedulePlan.setVehicleType("22");
          schedulePlan.setActVehicleType(VehicleType.TYPE_22_REEFER);
        } else if (requestedIndent.getVehicleType().equals(VehicleType.TYPE_32_REEFER)) {
          vehiclePlanning.setVehicleType("32");
          schedulePlan.setVehicleType("32");
          schedulePlan.setActVehicleType(VehicleType.TYPE_32_REEFER);
        } else if (requestedIndent.getVehicleType().equals(VehicleType.TYPE_24)) {
          vehiclePlanning.setVehicleType("24");
          schedulePlan.setVehicleType("24");
          schedulePlan.setActVehicleType(VehicleType.TYPE_24);
        } else if (requestedIndent.getVehicleType().equals(VehicleType.TYPE_24_REEFER)) {
          vehiclePlanning.setVehicleType("24");
          schedulePlan.setVehicleType("24");
          schedulePlan.setActVehicleType(VehicleType.TYPE_24_REEFER);
        } else if (requestedIndent.getVehicleType().equals(VehicleType.TYPE_32_SINGLE_AXLE)) {
          vehiclePlanning.setVehicleType("32SA");
          schedulePlan.setVehicleType("32SA");
          schedulePlan.setActVehicleType(VehicleType.TYPE_32_SINGLE_AXLE);
        }
        objectsUpdatedArray.add("Vehicle Type : " + newVehicleType);

        vehicleTypeChanged = true;
      }
    }
    // Third tier, editable while the planning is PLANNED or PLACED (or has no status): the
    // commodity.
    if (vehiclePlanningStatus == null
        || vehiclePlanningStatus.equals(RequestVariable.VEHICLE_PLANNING_PLANNED)
        || vehiclePlanningStatus.equals(RequestVariable.VEHICLE_PLANNING_PLACED)) {
      // A stored null commodity counts as different from any requested commodity; a null requested
      // commodity means no change.
      if (requestedIndent.getCommodity() != null
          && (indentTripFromDb.getCommodity() == null
              || !requestedIndent.getCommodity().equals(indentTripFromDb.getCommodity()))) {
        String previousCommodity =
            idToCommodityMap.get(indentTripFromDb.getCommodity()) == null
                ? ""
                : idToCommodityMap.get(indentTripFromDb.getCommodity()).getCommodity();
        String newCommodity = idToCommodityMap.get(requestedIndent.getCommodity()) == null
            ? "" : idToCommodityMap.get(requestedIndent.getCommodity()).getCommodity();
        changeStringArray.add(
            String.format(
                RequestVariable.CHANGE_LOG,
                RequestVariable.COMMODITY,
                previousCommodity,
                newCommodity));
        changeEncountered = true;
        indentTripFromDb.setCommodity(requestedIndent.getCommodity());
        indentTripToBeUpdated.setCommodity(requestedIndent.getCommodity());
        // Only the vehicle planning copy receives the commodity; the schedule plan copy does not.
        vehiclePlanning.setCommodityId(requestedIndent.getCommodity());
        objectsUpdatedArray.add("Commodity : " + newCommodity);

      //Commodity temp update
        Commodity newCommodityRequested = idToCommodityMap.get(requestedIndent.getCommodity());

        // Temperature settings are only added to the mail lines; nothing about them is stored.
        if(newCommodityRequested != null) {
          Integer clientId = requestedIndent.getClientId();

          CommodityTemperature commodityTemperature = commodityTemperatureService
              .getByCommodityIdAndClientId(newCommodityRequested.getId(), clientId);

          if(commodityTemperature != null) {
            objectsUpdatedArray.add("Commodity Set Temp : " + commodityTemperature.getSetTemp());
            objectsUpdatedArray.add("Commodity Mode Of Operation : " + commodityTemperature.getModeOfOperation());

          }
        }
      }
    }

    // Checks the resulting trip as a whole, so a new touch point that equals the unchanged start
    // point is still rejected.
    if (changeEncountered) {
      List<Integer> touchPointsList = getTouchPointsListFromIndent(indentTripFromDb);

      // Uses the working copy's touch points, sorted by order, which already include any change
      // made above.
      validateStartEndTouchPointsOrdering(
          indentTripFromDb.getStartPoint(), indentTripFromDb.getEndPoint(), touchPointsList);
      // Every point must map to a warehouse that has a hub, otherwise the update fails and names
      // the unmapped warehouses.
      validateStartEndTouchPoints(
          indentTripFromDb.getStartPoint(), indentTripFromDb.getEndPoint(), touchPointsList);

      // Chooses the route ids and TAT to use: the requested ids when stops changed, the stored ids
      // when only vehicle type or trip type changed, and nothing otherwise.
      UpdatedRouteClientRouteAndTat updatedRouteClientRouteAndTat = checkForUpdatedStartEndTouchPointsAndTat(
          startPointChanged, endPointChanged, touchPointsListChanged, vehicleTypeChanged, clientTripTypeChanged,
          requestedIndent.getRouteId(), requestedIndent.getClientRouteId(), indentTripFromDb, indentTripToBeUpdated);

      // A null result leaves the route fields unset on both remote copies.
      if (updatedRouteClientRouteAndTat != null) {
        Integer updatedTat = updatedRouteClientRouteAndTat.getTat();
        vehiclePlanning.setRouteId(updatedRouteClientRouteAndTat.getRouteId());
        vehiclePlanning.setClientRouteId(updatedRouteClientRouteAndTat.getClientRouteId());
        schedulePlan.setRouteId(updatedRouteClientRouteAndTat.getRouteId());
        schedulePlan.setClientRouteId(updatedRouteClientRouteAndTat.getClientRouteId());
        // A TAT that could not be resolved is not written, so it stays unset on the copies instead
        // of being set to null.
        if (updatedTat != null) {
          vehiclePlanning.setTat(updatedTat);
          schedulePlan.setTurnAroundTime(updatedTat);
        }
      }
    }

    // Change log for the audit, the change flag, and the readable lines for the mail.
    return new UpdateObject(changeStringArray, changeEncountered, objectsUpdatedArray);
  }

  /**
   * Returns the trip's touch point ids sorted by their order value, or an empty list when it has
   * none.
   */
  private List<Integer> getTouchPointsListFromIndent(IndentTrip indentTripFromDb) {

    Set<IndentTripTouchPoints> touchPointsSetFromDb =
        indentTripFromDb.getIndentTripTouchPointSet();

    List<Integer> touchPointsIdListFromDb = new ArrayList<Integer>();

    if (touchPointsSetFromDb != null && touchPointsSetFromDb.size() > 0) {

      List<IndentTripTouchPoints> orderWiseTouchPointsList = new ArrayList<IndentTripTouchPoints>();
      orderWiseTouchPointsList.addAll(touchPointsSetFromDb);
      // Sorting is needed because the child set keeps no order.
      Collections.sort(orderWiseTouchPointsList);
      for (IndentTripTouchPoints tp : orderWiseTouchPointsList) {
        touchPointsIdListFromDb.add(tp.getHubId());
      }
    }
    return touchPointsIdListFromDb;
  }

  /**
   * Requires start, end and every touch point to be known warehouses with a hub. Each failing
   * entry is named, an unknown id as an empty string, and all of them are reported in one
   * exception.
   */
  private void validateStartEndTouchPoints(
      Integer startPoint, Integer endPoint, List<Integer> touchPoints) throws ValidationException {
    List<String> exceptionList = new ArrayList<String>();
    Map<Integer, ClientWareHouse> idToClientWarehouseMap =
        clientWareHouseService.getAllWarehouseMapByIds();
    // An unknown id and a known warehouse without a hub fail the same way; only the shown name
    // differs.
    if (idToClientWarehouseMap.get(startPoint) == null
        || idToClientWarehouseMap.get(startPoint).getHubId() == null) {
      exceptionList.add(
          idToClientWarehouseMap.get(startPoint) == null
              ? ""
              : idToClientWarehouseMap.get(startPoint).getName());
    }
    if (idToClientWarehouseMap.get(endPoint) == null
        || idToClientWarehouseMap.get(endPoint).getHubId() == null) {
      exceptionList.add(
          idToClientWarehouseMap.get(endPoint) == null
              ? ""
              : idToClientWarehouseMap.get(endPoint).getName());
    }
    // A null touch point list is allowed and means only start and end are checked.
    if (touchPoints != null) {
      for (Integer touchPoint : touchPoints) {
        if (idToClientWarehouseMap.get(touchPoint) == null
            || idToClientWarehouseMap.get(touchPoint).getHubId() == null) {
          exceptionList.add(
              idToClientWarehouseMap.get(touchPoint) == null
                  ? ""
                  : idToClientWarehouseMap.get(touchPoint).getName());
        }
      }
    }

    // One exception lists every failing warehouse instead of stopping at the first.
    if (exceptionList.size() > 0) {
      throw new ValidationException(
          String.format(
              ExceptionStrings.UNMAPPED_CLIENT_WAREHOUSE, StringUtils.join(exceptionList, ',')));
    }
  }

  /**
   * Saves an update locally without further remote calls; updateIndentTrip uses it after a
   * successful change-placement call. It overlays the delta on a freshly loaded entity, carries
   * over any audits from the request-built trip, adds one audit entry with the change log and
   * saves. Unlike updateIndent it leaves status, remarks and comments alone and writes no manual
   * audit, template or mail.
   */
  @Transactional(rollbackFor = Exception.class)
  void updateOnlyIndent(
      IndentTrip indentTrip,
      IndentTrip updatedIndentTripObject,
      IndentTripDto indentTripDto,
      UpdateObject updateObject)
      throws IllegalAccessException, InvocationTargetException {

    final BigInteger indentTripId = indentTrip.getIndentTripId();
    // Loads the current entity so the delta is applied to managed, up-to-date state instead of the
    // working copy.
    final IndentTrip dest = indentTripRepository.findByIndentTripId(indentTripId);
    NonNullFieldCopier copier = new NonNullFieldCopier();
    // Only non-null delta fields are copied, so fields the diff did not touch keep their stored
    // values.
    copier.copyProperties(dest, updatedIndentTripObject);

    // Audits come from the trip built from the request, not from the loaded entity.
    Set<IndentTripAudit> indentTripAudits = indentTrip.getIndentAuditTripSet();

    Set<IndentTripAudit> updatedIndentAudits = new HashSet<IndentTripAudit>();
    // Existing audit children are cleared and re-added only when the request trip carries audits;
    // otherwise the loaded entity's audits stay as they are.
    if (indentTripAudits != null && indentTripAudits.size() > 0) {
      dest.clearIndentTripAuditChildren();
      for (IndentTripAudit audit : indentTripAudits) {
        audit.setIndentAuditTrip(dest);
        updatedIndentAudits.add(audit);
      }
    }
    // Each update adds one REQUESTED audit entry attributed to the requester, or to an empty name
    // when none is given.
    IndentTripAudit latestAudit = new IndentTripAudit();
    latestAudit.setChangedBy(indentTripDto.getRaisedBy() == null ? "" : indentTripDto.getRaisedBy());
    latestAudit.setChangeTime(DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30)));
    latestAudit.setChangeType(Status.REQUESTED);
    latestAudit.setIndentAuditTrip(dest);
    // Change-log lines are joined with ':' into a single field.
    latestAudit.setChangeLog(StringUtils.join(updateObject.getChangeLog(), ':'));
    updatedIndentAudits.add(latestAudit);
    // Audits are attached only when the loaded entity already has an audit set.
    if (dest.getIndentAuditTripSet() != null) {
      dest.addAuditChildren(updatedIndentAudits);
    }
    // Re-links every touch point child to the loaded entity, since the copied children may still
    // point at the delta object.
    Set<IndentTripTouchPoints> indentTripTouchPoints =
        dest.getIndentTripTouchPointSet();
    if (indentTripTouchPoints != null) {
      for (IndentTripTouchPoints indentTripTouchPoint : indentTripTouchPoints) {
        indentTripTouchPoint.setIndentTouchPointsTrip(dest);
      }
    }
    // One save writes the overlaid fields, the audits and the touch points.
    indentTripRepository.save(dest);
  }

  /**
   * Saves an update locally after the remote vehicle planning and schedule plan updates have
   * succeeded. It does everything updateOnlyIndent does, then resets the status to REQUESTED and
   * clears remarks and comments. It also saves a manual audit snapshot, saves a template when
   * asked, and queues a mail showing the old details and the changed fields.
   */
  @Transactional(rollbackFor = Exception.class)
  void updateIndent(
      IndentTrip indentTrip,
      IndentTrip indentTripFromDb,
      IndentTrip updatedIndentTripObject,
      IndentTripDto indentTripDto,
      UpdateObject updateObject,
      String previousIndentDetails)
      throws IllegalAccessException, InvocationTargetException {

    final BigInteger indentTripId = indentTrip.getIndentTripId();
    // As in updateOnlyIndent, the delta is applied to a freshly loaded entity.
    final IndentTrip dest = indentTripRepository.findByIndentTripId(indentTripId);
    NonNullFieldCopier copier = new NonNullFieldCopier();
    // Non-null delta fields win; unchanged fields keep their stored values.
    copier.copyProperties(dest, updatedIndentTripObject);

    Set<IndentTripAudit> indentTripAudits = indentTrip.getIndentAuditTripSet();

    Set<IndentTripAudit> updatedIndentAudits = new HashSet<IndentTripAudit>();
    if (indentTripAudits != null && indentTripAudits.size() > 0) {
      dest.clearIndentTripAuditChildren();
      for (IndentTripAudit audit : indentTripAudits) {
        audit.setIndentAuditTrip(dest);
        updatedIndentAudits.add(audit);
      }
    }
    IndentTripAudit latestAudit = new IndentTripAudit();
    latestAudit.setChangedBy(indentTripDto.getRaisedBy() == null ? "" : indentTripDto.getRaisedBy());
    latestAudit.setChangeTime(DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30)));
    latestAudit.setChangeType(Status.REQUESTED);
    latestAudit.setIndentAuditTrip(dest);
    latestAudit.setChangeLog(StringUtils.join(updateObject.getChangeLog(), ':'));
    updatedIndentAudits.add(latestAudit);
    if (dest.getIndentAuditTripSet() != null) {
      dest.addAuditChildren(updatedIndentAudits);
    }
    // An edited indent goes back to REQUESTED, and earlier remarks and comments are cleared.
    dest.setStatus(Status.REQUESTED);
    dest.setRemarks(null);
    dest.setComments(null);
    Set<IndentTripTouchPoints> indentTripTouchPoints =
        dest.getIndentTripTouchPointSet();
    if (indentTripTouchPoints != null) {
      for (IndentTripTouchPoints indentTripTouchPoint : indentTripTouchPoints) {
        indentTripTouchPoint.setIndentTouchPointsTrip(dest);
      }
    }
    indentTripRepository.save(dest);

    // The snapshot is taken from the saved entity so it reflects the merged state.
    setIndentTripAudit(dest, indentTrip.getRaisedBy());

    // Only when the request asks for it; this template does not get a client trip type set, unlike
    // the one saved on create.
    if (indentTripDto.getIsTemplate()) {
      TemplateDetail template = new TemplateDetail(indentTripDto);
      template.setRaisedAt(indentTripDto.getRaisedAt());
      indentTemplateRepository.save(template);
    }

    // Unlike create, this mail is sent for every client, not only MTRF codes, whenever mail is
    // enabled.
    if (mailEnabled != null && mailEnabled.equalsIgnoreCase("true")) {
      final String mailClient = indentTrip.getClient();
      // The previous details were built before the diff changed the working copy, so the mail
      // shows the old values followed by the changed ones.
      String mailContent =
          StringEscapeUtils.escapeHtml(mailClient)
              + "<br>"
              + previousIndentDetails
              + "<br>"
              + "Updated Indent <br>"
              + StringUtils.join(updateObject.getUpdatedObjects(), "<br>");
      final String raisedBy = indentTrip.getRaisedBy();
      UserToMailingList userToMailingList =
          userToMailingListService.getUserToMailingList(indentTrip.getRaisedBy());
      final List<String> ccList = new ArrayList<>();
      ccList.add(raisedBy);
      // Recipients follow the same rule as on create: the raiser is always copied, the mailing
      // list address and direct recipient only for FULFILLED indents.
      if (userToMailingList != null
          && userToMailingList.getMailingEmailId() != null
          && userToMailingList.getMailingEmailId().trim().length() > 0
          && indentTrip.getIndentType() != null
          && indentTrip.getIndentType().equals(IndentType.FULFILLED)) {
        ccList.add(userToMailingList.getMailingEmailId().trim());
      }
      final List<String> toEmailIds =
          (indentTrip.getIndentType() != null
                  && indentTrip.getIndentType().equals(IndentType.FULFILLED))
              ? Arrays.asList("planning@logistics.example")
              : null;
      // Sent on the executor; a failure is only logged and never affects the saved update.
      executorService.execute(
          new Runnable() {
            @Override
            public void run() {
              boolean mailSent =
                  MailUtils.sendEmail(
                      indentEmailConfig.getIndentEmailUsername(),
                      indentEmailConfig.getIndentEmailPassword(),
                      toEmailIds,
                      ccList,
                      null,
                      mailClient + " - Updated Indent Request",
                      mailContent,
                      null);
              if (!mailSent) {
                log.info("Mail not sent");
              }
            }
          });
    }
  }

  /**
   * Entry point for editing an indent. It loads the trip, its vehicle planning and its schedule
   * plan, and rejects missing records, UNFULFILLED indents and closed plannings. It compares the
   * request with the stored trip and, if anything changed, updates the remote service and then
   * saves locally. Charges and market load info are refreshed afterwards whether or not anything
   * changed.
   */
  @Override
  public void updateIndentTrip(IndentTripDto indentTripDto) throws Exception, ValidationException {

    log.info("[UPDATE_INDENT] {}", indentTripDto.toString());

    // UPDATE mode leaves request type unset and sets status REQUESTED on the request-built trip.
    IndentTrip indentTrip = getIndentTripFromDto(indentTripDto, OperationType.UPDATE);
    boolean indentTripNotFound = true;

    // The id is required before any lookup.
    if (indentTrip.getIndentTripId() == null) {
      throw (new ValidationException(
          String.format(ExceptionStrings.EMPTY_VARIABLE, RequestVariable.INDENT_TRIP_ID)));
    }
    IndentTrip indentTripFromDb =
        indentTripRepository.findByIndentTripId(indentTrip.getIndentTripId());

    log.info(
        "[UPDATE_INDENT] {} received indentTripFromDb ", indentTripDto.getIndentTripId());

    if (indentTripFromDb != null) {
      indentTripNotFound = false;
    }
    if (indentTripNotFound) {
      throw (new ValidationException(
          String.format(ExceptionStrings.NOT_FOUND, RequestVariable.INDENT_TRIP)));
    }
    // Only fulfilled indents can be edited, since only they have a vehicle planning to keep in
    // step.
    if (indentTripFromDb.getIndentType().equals(IndentType.UNFULFILLED)) {
      throw (new ValidationException(ExceptionStrings.UNFULFILLED_CANT_BE_UPDATED));
    }
    // The stored trip's planning id loads the current planning; if it is missing, the update
    // fails.
    VehiclePlanning vehiclePlanning =
        vehiclePlanningMySQLRepository.findOne(indentTripFromDb.getVehiclePlanningId());

    log.info("[UPDATE_INDENT] {} received vehiclePlanning ", indentTripDto.getIndentTripId());

    if (vehiclePlanning == null) {
      throw (new ValidationException(
          String.format(ExceptionStrings.NOT_FOUND, RequestVariable.VEHICLE_PLANNING)));
    }
    // A CLOSED planning blocks any edit; other statuses are checked field by field in the diff.
    if (vehiclePlanning.getStatus() != null
        && vehiclePlanning.getStatus().equals(RequestVariable.VEHICLE_PLANNING_CLOSED)) {
      throw (new ValidationException("Trip cannot be edited as it is closed"));
    }

    // The contract route code is saved here, before the diff, so it is stored even when no field
    // changes.
    List<BigInteger> vehiclePlanningIds = new ArrayList<>();
    vehiclePlanningIds.add(vehiclePlanning.getId());

    // A single-id list reuses the same call as create.
    cmsService.saveContractRouteCode(
        vehiclePlanningIds, indentTripDto.getContractRouteCode());

    SchedulePlan scheduledPlan =
        schedulePlanMySQLRepository.findOne(vehiclePlanning.getSchedulePlanId());

    log.info("[UPDATE_INDENT] {} received schedulePlan ", indentTripDto.getIndentTripId());

    // The copies carry only the id at first; the diff fills in just the changed fields, so the
    // remote calls receive only those.
    VehiclePlanning vehiclePlanningCopy = new VehiclePlanning();
    vehiclePlanningCopy.setId(vehiclePlanning.getId());

    // The schedule plan copy also starts with only its id, so the loaded schedule plan must exist.
    SchedulePlan schedulePlanCopy = new SchedulePlan();
    schedulePlanCopy.setId(scheduledPlan.getId());

    IndentTrip updatedIndentTripObject = new IndentTrip();
    Map<Integer, ClientWareHouse> idToClientWarehouseMap =
        clientWareHouseService.getAllWarehouseMapByIds();

    // Captured before updateIndent changes indentTripFromDb, so the mail can show the values as
    // they were.
    String previousIndentDetails = getIndentDetailsForMail(indentTripFromDb, idToClientWarehouseMap);

    log.info(
        "[UPDATE_INDENT] {} received previousIndentDetails ", indentTripDto.getIndentTripId());

    // vehiclePlanning is passed as the status source, and vehiclePlanningCopy as the object that
    // receives the changes.
    UpdateObject updateObject =
        updateIndent(
            indentTripFromDb,
            indentTrip,
            updatedIndentTripObject,
            indentTripDto,
            vehiclePlanning,
            vehiclePlanningCopy,
            schedulePlanCopy,
            idToClientWarehouseMap);

    log.info("[UPDATE_INDENT] {} received updateObject ", indentTripDto.getIndentTripId());

    // Without a change, the remote calls and the local save are all skipped.
    Boolean needToUpdate = updateObject.getIsChanged();

    if (needToUpdate) {
      //OPC vehiclePlanning API Call to check Whether the deleteVehiclePlanningApi should be called
      //Vehicle Type is different from previous
      Boolean deletedVehiclePlanningApplicable = deleteVehiclePlanningApplicable(vehiclePlanning, vehiclePlanningCopy);
      // True only when the vehicle type code changed and the remote delete request completed; the
      // delete then leads to the full update branch below.
      log.info("[deletedVehiclePlanningApplicable] response {}", deletedVehiclePlanningApplicable);
      // Marks the change with the requester and keeps the planning active, whichever branch runs.
      vehiclePlanningCopy.setUpdatedBy(indentTrip.getRaisedBy());
      vehiclePlanningCopy.setIsActive(true);

      // When the planning was not deleted and a vehicle is already assigned, the change goes
      // through the change-placement call; otherwise the planning and schedule plan are updated
      // directly.
      if(!deletedVehiclePlanningApplicable && null!=vehiclePlanning.getVehicleNo()) {
        log.info("inside change placement block");
        // The route object is cleared on the delta; changePlacement clears it again on the merged
        // copy it sends.
        vehiclePlanningCopy.setVehicleRoute(null);
        // A null result means the remote call failed or returned no body.
        com.dortavik.indentservice.common.dto.Error error = changePlacement(vehiclePlanningCopy);
        // A missing response is reported as an unknown error instead of being treated as success.
        if (null == error) {
          throw (new ValidationException("Unknown error!"));
        }
        log.info("[changePlacement] response error code {}", error);
        // Only "ERR000", ignoring case, counts as success; any other code or a null code aborts
        // the update.
        if (null == error.getErrorCode() || !error.getErrorCode().equalsIgnoreCase("ERR000")) {
          if (null == error.getErrorCode()) {
            throw (new ValidationException("Unknown error!"));
          }
          // Known codes get fixed readable messages, any other code gets "Unknown error", and the
          // error's text becomes the exception message.
          switch (error.getErrorCode()) {
            case "-50001":
              error.setMessage("Vehicle is not UP Registered");
              break;
            case "-50004":
              error.setMessage("Vehicle is not selected for same businessOwner");
              break;
            case "-50010":
              error.setMessage("Either Client or Vehicle is of type SMG");
              break;
            case "-50003":
              error.setMessage(
                  "Vehicle is registered for specific clients, Please place with another vehicle.");
              break;
            case "ERR000":
              error.setMessage("Updated Successfully");
              break;
            case "ERR001":
              error.setMessage("Error while Updating, another trip is planned for vehicle");
              break;
            case "ERR002":
              error.setMessage("Error while Updating, another trip is running for vehicle");
              break;
            case "ERR003":
              error.setMessage("Error while Updating");
              break;
            case "ERR004":
              error.setMessage(
                  "Vehicle is already allocated to a trip, First release the vehicle and then enable maintainance");
              break;
            case "ERR005":
              error.setMessage("Vehicle is already running , first close existing trip and then start");
              break;
            case "ERR006":
              error.setMessage("Added Successfully");
              break;
            case "ERR007":
              error.setMessage("Error in Save Allocated Vehicle Plan");
              break;
            case "ERR008":
              error.setMessage("Trips are already planned for the vehicles");
              break;
            case "ERR009":
              error.setMessage(
                  "Error while updating,Vehicle of one type can't be assigned to another type trip");
              break;
            case "ERR010":
              error.setMessage("Current trip start time can not be before last trip close time");
              break;
            case "ERR011":
              error.setMessage(
                  "Last Trip is not yet Unloaded.. Please mark the same as Unloaded and then start the trip");
              break;
            case "ERR012":
              error.setMessage(
                  "Error: Maintenance blocked vehicles can only be planned for MTRF client");
              break;
            case "ERR013":
              error.setMessage("Error: The vehicle is blocked for this route");
              break;
            case "ERR014":
              error.setMessage("Error: Planned vehicles can only be planned for TRF like clients");
              break;
            case "ERR015":
              error.setMessage("Error: The vehicle is accessory blocked case");
              break;
            default:
              error.setMessage("Unknown error");
          }

          throw (new ValidationException(error.toString()));
        }
        // Runs only after the remote call succeeds; it is the local save used on the
        // change-placement path.
        updateOnlyIndent(indentTrip, updatedIndentTripObject, indentTripDto, updateObject);
      } else {
        // Covers a changed vehicle type, and plannings without a vehicle assigned: both remote
        // copies are posted before the local save.
        log.info("inside non change placement block");

        // A null response body counts as failure and aborts before the schedule plan is posted.
        Boolean isVehiclePlanningUpdated = updateVehiclePlanning(vehiclePlanningCopy);

        if (!isVehiclePlanningUpdated) {
          throw (new ValidationException(ExceptionStrings.UNABLE_TO_UPDATE_VEHICLE_PLANNING));
        }

        // Runs only after the vehicle planning update succeeded.
        Boolean isSchedulePlanUpdated = updateSchedulePlan(schedulePlanCopy);

        if (!isSchedulePlanUpdated) {
          throw (new ValidationException(ExceptionStrings.UNABLE_TO_UPDATE_SCHEDULE_PLAN));
        }

        // The local save runs last, after both remote updates reported success.
        try {
          updateIndent(
              indentTrip,
              indentTripFromDb,
              updatedIndentTripObject,
              indentTripDto,
              updateObject,
              previousIndentDetails);
        }
        catch (Exception ex) {
          throw ex;
        }
      }
    }
    // Runs on every update, even when the diff found no change; it touches stored charges only
    // when a new charge list is sent.
    updateLoadingUnloadingCharges(indentTripDto);

    // Market load info failures are logged and swallowed so they never fail a completed update.
    try {
      log.info("updating market load info");
      marketLoadInfoService.updateMarketLoadInfo(indentTripDto.getMarketLoadInfo(), indentTripDto.getIndentTripId());
    } catch (Exception ex) {
      log.info(ex.getMessage());
    }

  }

  /**
   * Returns true only when the diff set a vehicle type code on the copy that differs from the
   * original code, and the remote delete request was sent. Example: "22" changed to TYPE_32 gives
   * "32", so the planning is deleted and true is returned. Any exception prints its trace and
   * returns false.
   */
  private Boolean deleteVehiclePlanningApplicable(VehiclePlanning vehiclePlanning,
                                                  VehiclePlanning vehiclePlanningCopy) {
    try {
      // The copy has a vehicle type only when the diff changed it, so a null or empty value means
      // no change.
      String updatedVehicleType = vehiclePlanningCopy.getVehicleType();
      if (updatedVehicleType != null && updatedVehicleType.length() > 0) {
        final String previousVehicleType = vehiclePlanning.getVehicleType();
        // Compares size codes, not enums, so a change between plain and REEFER of the same size
        // never deletes.
        if (!updatedVehicleType.equals(previousVehicleType)) {
          List<BigInteger> vehiclePlanningIdList = new ArrayList<BigInteger>();
          vehiclePlanningIdList.add(vehiclePlanning.getId());
          // The Boolean the delete returns is not checked; reaching the next line is taken as
          // success.
          deletePlanningObject(vehiclePlanningIdList);
          return true;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Reached when nothing changed or the delete threw.
    return false;
  }

  /**
   * Decides the route ids and TAT after a change. If start, end or touch points changed, the
   * request must supply both ids, which are checked against the new stops. If only vehicle type or
   * trip type changed, the stored ids are checked again and the TAT is looked up again, since the
   * TAT key includes both. Otherwise it returns null and the route fields stay as they were.
   */
  private UpdatedRouteClientRouteAndTat checkForUpdatedStartEndTouchPointsAndTat(
      Boolean changeInStartPoint, Boolean changeInEndPoint, Boolean changeInTouchPoint,
      Boolean changeInVehicleType, Boolean changeInClientTripType, Integer routeId,
      Integer clientRouteId, IndentTrip indentTripFromDb, IndentTrip indentTripToBeUpdated)
      throws ValidationException {
    UpdatedRouteClientRouteAndTat updatedRouteClientRouteAndTat = null;

    // Reads the working copy's touch points, which already reflect the diff.
    List<Integer> touchPointsIdListFromDb = getTouchPointsListFromIndent(indentTripFromDb);

    Integer newRouteId = null;
    Integer newClientRouteId = null;
    ClientRoute clientRoute = null;
    Double tat = null;

    IndentTripDto indentTripDtoDummy = new IndentTripDto();
    indentTripDtoDummy.setTouchPointsList(touchPointsIdListFromDb);

    // A stop change takes priority; the vehicle or trip type branch runs only when no stop
    // changed.
    if (changeInTouchPoint || changeInStartPoint || changeInEndPoint) {

      // The request must name the route that fits the new stops; the stored ids are not reused
      // here.
      newRouteId = routeId;
      newClientRouteId = clientRouteId;

      // A stop change without a route id or client route id is rejected before any lookup.
      if (newRouteId == null) {
        throw (new ValidationException(
            String.format(ExceptionStrings.EMPTY_VARIABLE, RequestVariable.ROUTE_ID)));
      }

      if (newClientRouteId == null) {
        throw (new ValidationException(String.format(ExceptionStrings.EMPTY_VARIABLE,
            RequestVariable.CLIENT_ROUTE_ID)));
      }

      // The working copy must hold the new ids before validateClientRoute reads them from it.
      indentTripFromDb.setRouteId(newRouteId);
      indentTripFromDb.setClientRouteId(newClientRouteId);

      indentTripToBeUpdated.setRouteId(newRouteId);
      indentTripToBeUpdated.setClientRouteId(newClientRouteId);

      // Fails unless the requested pair is among the client routes that fit the new start, end and
      // touch points.
      clientRoute = validateClientRoute(indentTripFromDb, indentTripDtoDummy);
      tat = getTatFromClientRoute(clientRoute, indentTripFromDb.getClientTripType(),
          indentTripFromDb.getVehicleType());


      // TAT is truncated to an int and may be null when neither the detail nor the route has one.
      updatedRouteClientRouteAndTat = new UpdatedRouteClientRouteAndTat();
      updatedRouteClientRouteAndTat.setTat(tat == null ? null : (tat.intValue()));
      updatedRouteClientRouteAndTat.setRouteId(newRouteId);
      updatedRouteClientRouteAndTat.setClientRouteId(newClientRouteId);
    }

    else if (changeInVehicleType || changeInClientTripType) {
      // Keeps the stored ids, but they are still checked against the current stops below.
      newRouteId = indentTripFromDb.getRouteId();
      newClientRouteId = indentTripFromDb.getClientRouteId();

      indentTripFromDb.setRouteId(newRouteId);
      indentTripFromDb.setClientRouteId(newClientRouteId);
      indentTripToBeUpdated.setRouteId(newRouteId);
      indentTripToBeUpdated.setClientRouteId(newClientRouteId);

      // Also confirms the stored route still fits the current stops before its TAT is used.
      clientRoute = validateClientRoute(indentTripFromDb, indentTripDtoDummy);
      tat = getTatFromClientRoute(clientRoute, indentTripFromDb.getClientTripType(),
          indentTripFromDb.getVehicleType());

      updatedRouteClientRouteAndTat = new UpdatedRouteClientRouteAndTat();
      updatedRouteClientRouteAndTat.setTat(tat == null ? null : (tat.intValue()));
      updatedRouteClientRouteAndTat.setRouteId(newRouteId);
      updatedRouteClientRouteAndTat.setClientRouteId(newClientRouteId);
    }

    // Null means no route-relevant change, and the caller leaves the route fields unset.
    return updatedRouteClientRouteAndTat;
  }

  /**
   * Posts the sparse schedule plan copy to the configured update URL; a non-null response body
   * counts as success and null as failure. HTTP errors propagate.
   */
  private Boolean updateSchedulePlan(SchedulePlan schedulePlanCopy) {
    String schedulePlanUpdateUrl = opcConfig.getOpcSchedulePlanUpdationUrl();

    final RestTemplate restTemplate = new RestTemplate();
    HttpEntity<SchedulePlan> requestUpdate = new HttpEntity<SchedulePlan>(schedulePlanCopy);

    // A new RestTemplate with default converters is used for this call.
    ResponseEntity<SchedulePlan> result =
        restTemplate.exchange(
            schedulePlanUpdateUrl, HttpMethod.POST, requestUpdate, SchedulePlan.class);

    SchedulePlan resultSchedulePLan = result.getBody();

    // Only the presence of a body is checked, not its contents.
    if (resultSchedulePLan == null) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Posts the sparse vehicle planning copy to the configured update URL; success means a non-null
   * response body, and HTTP errors propagate.
   */
  private Boolean updateVehiclePlanning(VehiclePlanning vehiclePlanningCopy) {
    String vehiclePlanningUpdateUrl = opcConfig.getOpcVehiclePlanningUpdateUrl();

    final RestTemplate restTemplate = new RestTemplate();
    HttpEntity<VehiclePlanning> requestUpdate = new HttpEntity<VehiclePlanning>(vehiclePlanningCopy);

    ResponseEntity<VehiclePlanning> result =
            restTemplate.exchange(
                    vehiclePlanningUpdateUrl, HttpMethod.POST, requestUpdate, VehiclePlanning.class);

    VehiclePlanning resultVehiclePLanning = result.getBody();

    if (resultVehiclePLanning == null) {
      return false;
    } else return true;
  }

  /**
   * Merges the delta into the stored vehicle planning and posts it, as a one-element list, to the
   * change-placement endpoint. It returns the remote Error body, or null after printing the trace
   * if the call throws.
   */
  private com.dortavik.indentservice.common.dto.Error changePlacement(
          VehiclePlanning vehiclePlanningDeltaCopy) {
    // Starts from the full stored planning so the remote call receives complete data, not just the
    // changed fields.
    VehiclePlanning vehiclePlanningFromDb = vehiclePlanningMySQLRepository.findById(vehiclePlanningDeltaCopy.getId());
    // Only non-null delta fields overwrite stored values; isActive true and updatedBy are always
    // among them here.
    deltaUpdate(
            vehiclePlanningFromDb, vehiclePlanningDeltaCopy, VehiclePlanning.class);
    // The route object is removed from the payload after the merge, whatever the stored planning
    // held.
    vehiclePlanningFromDb.setVehicleRoute(null);
    final String opcChangePlacementUrl = opcConfig.getOpcChangePlacementUrl();
    log.info("URL: {}", opcChangePlacementUrl);
    log.info("content vp: {}", vehiclePlanningFromDb);
    final RestTemplate restTemplate = new RestTemplate();
    try{
      // The endpoint takes a list of plannings, hence the single-element list.
      final ResponseEntity<com.dortavik.indentservice.common.dto.Error> result =
              restTemplate.exchange(
                      opcChangePlacementUrl,
                      HttpMethod.POST,
                      new HttpEntity(Arrays.asList(vehiclePlanningFromDb)),
                      com.dortavik.indentservice.common.dto.Error.class);
      return result.getBody();
    }
    catch (Exception ex) {
      // A failure becomes a null result, which updateIndentTrip reports as an unknown error.
      ex.printStackTrace();
      return null;
    }
  }


  /**
   * Sends the planning ids as the body of an HTTP DELETE to the configured URL and returns the
   * Boolean body, which may be null. HTTP errors propagate to deleteVehiclePlanningApplicable,
   * which catches them.
   */
  private Boolean deletePlanningObject(List<BigInteger> vehiclePlanningIdList) {
    String vehiclePlanningDeleteUrl = opcConfig.getOpcVehiclePlanningDeleteUrl();

    final RestTemplate restTemplate = new RestTemplate();
    HttpEntity<List<BigInteger>> requestUpdate = new HttpEntity<List<BigInteger>>(vehiclePlanningIdList);

    // exchange is used because it can send a request body with DELETE.
    ResponseEntity<Boolean> result =
        restTemplate.exchange(
            vehiclePlanningDeleteUrl, HttpMethod.DELETE, requestUpdate, Boolean.class);

    // Logged and returned unchecked; callers decide what a null or false means.
    Boolean deleted = result.getBody();
    log.info("deletedPlanningObject {}", result.getBody());

    return deleted;
  }

  /**
   * Builds the "before" part of the update mail from the stored trip. Touch points are sorted by
   * order, and unknown ones are shown as empty names. Unlike the create mail it includes the
   * client trip type, leaves out the REGULAR day count, and looks up temperature settings with the
   * trip's own client id.
   */
  private String getIndentDetailsForMail(
      IndentTrip indentTrip, Map<Integer, ClientWareHouse> idToClientWarehouseMap) {

    String startPoint =
        idToClientWarehouseMap.get(indentTrip.getStartPoint()) == null
            ? ""
            : idToClientWarehouseMap.get(indentTrip.getStartPoint()).getName();
    String endPoint =
        idToClientWarehouseMap.get(indentTrip.getEndPoint()) == null
            ? ""
            : idToClientWarehouseMap.get(indentTrip.getEndPoint()).getName();
    String startClientWarehouseAddress =
        idToClientWarehouseMap.get(indentTrip.getStartPoint()) == null
            ? ""
            : idToClientWarehouseMap.get(indentTrip.getStartPoint()).getRemarks();
    String endClientWarehouseAddress =
        idToClientWarehouseMap.get(indentTrip.getEndPoint()) == null
            ? ""
            : idToClientWarehouseMap.get(indentTrip.getEndPoint()).getRemarks();
    List<String> touchPointsStringArray = new ArrayList<String>();
    // Reads the stored children, which the diff has not yet changed when this is called.
    Set<IndentTripTouchPoints> touchPointsSetFromDb = indentTrip.getIndentTripTouchPointSet();

    List<Integer> touchPointsIdListFromDb = new ArrayList<Integer>();

    if(touchPointsSetFromDb != null && touchPointsSetFromDb.size() > 0){

      List<IndentTripTouchPoints> orderWiseTouchPointsList = new ArrayList<IndentTripTouchPoints>();

      orderWiseTouchPointsList.addAll(touchPointsSetFromDb);

      // Sorting by order value lists touch points in travel order despite the unordered set.
      Collections.sort(orderWiseTouchPointsList);

        for(IndentTripTouchPoints tp : orderWiseTouchPointsList){
          touchPointsIdListFromDb.add(tp.getHubId());
          touchPointsStringArray.add(idToClientWarehouseMap.get(tp.getHubId()) == null
                  ? ""
                  : idToClientWarehouseMap.get(tp.getHubId()).getName());
        }
    }

    StringBuilder mailContent = new StringBuilder();
    mailContent.append("Start point : " + StringEscapeUtils.escapeHtml(startPoint) + "<br>");
    mailContent.append("End point : " + StringEscapeUtils.escapeHtml(endPoint) + "<br>");
    // Placement is converted to +05:30 before formatting, whatever zone the stored value was read
    // in.
    mailContent.append(
        "Placement time : "
            + indentTrip
                .getPlacementTime()
                .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
                .toString("dd/MM/yyyy HH:mm")
            + "<br>");
    mailContent.append("Vehicle type : " + indentTrip.getVehicleType() + "<br>");
    // Included so the mail shows the old trip type next to any changed one.
    mailContent.append("Client Trip type : " + indentTrip.getClientTripType() + "<br>");
    if (touchPointsStringArray.size() > 0) {
      mailContent.append(
          "Touch  Points : "
              + StringEscapeUtils.escapeHtml(StringUtils.join(touchPointsStringArray, " , "))
              + "<br>");
    }
    if (StringUtils.isNotEmpty(indentTrip.getInstructions())) {
      mailContent.append(
          "Instructions : " + StringEscapeUtils.escapeHtml(indentTrip.getInstructions()) + "<br>");
    }
    // The commodity line and temperature settings appear only when the commodity is known;
    // otherwise an error is logged and the section is skipped.
    if (indentTrip.getCommodity() != null) {
      Map<Integer, Commodity> idToCommodityMap = commodityService.getIdToCommodityMap();
      if (idToCommodityMap != null) {
        if (idToCommodityMap.get(indentTrip.getCommodity()) != null) {
          mailContent.append("Commodity : "
              + idToCommodityMap.get(indentTrip.getCommodity()).getCommodity()
              + "<br>");

          Commodity commodity = idToCommodityMap.get(indentTrip.getCommodity());
          Integer commodityId = commodity.getId();
          Integer clientId = indentTrip.getClientId();

          // Keyed by commodity and the stored trip's client id.
          CommodityTemperature commodityTemperature =
              commodityTemperatureService.getByCommodityIdAndClientId(commodityId, clientId);

          if (commodityTemperature != null) {
            mailContent.append("Set Temperature : " + commodityTemperature.getSetTemp() + "<br>");
            mailContent.append(
                "Mode Of Operation : " + commodityTemperature.getModeOfOperation() + "<br>");
          }
        } else {
          log.error("Commodity not found {}", indentTrip.getCommodity());
        }
      } else {
        log.error("Commodity Map is null");
      }
    }
    mailContent.append("Start point Address : "
        + StringEscapeUtils.escapeHtml(startClientWarehouseAddress) + "<br>");
    mailContent.append("End point Address : "
        + StringEscapeUtils.escapeHtml(endClientWarehouseAddress) + "<br>");
    return mailContent.toString();
  }

  /**
   * Returns the client routes that fit the given start, end and touch points, sorted by name, with
   * a map of their routes. Invalid stops are rejected first. When nothing fits, the route list may
   * be null or empty and the map stays null.
   */
  @Override
  public SuggestedRoutesDto getSuggestedClientRoutes(
      Integer clientId, Integer startPoint, Integer endPoint, List<Integer> touchPoints)
      throws ValidationException {
    // Ordering rules run first, then warehouse-to-hub mapping, so a start that equals the end is
    // reported before any unmapped warehouse.
    validateStartEndTouchPointsOrdering(startPoint, endPoint, touchPoints);
    validateStartEndTouchPoints(startPoint, endPoint, touchPoints);

    List<ClientRoute> clientRouteList = getClientRoutes(clientId, startPoint, endPoint, touchPoints);
    Map<Integer, Route> idToRouteMap = null;

    if (clientRouteList != null && clientRouteList.size() > 0) {

      // Sorted by client route name in ascending natural String order.
      Collections.sort(
          clientRouteList,
          new Comparator<ClientRoute>() {
            @Override
            public int compare(ClientRoute o1, ClientRoute o2) {
              return o1.getClientRouteName().compareTo(o2.getClientRouteName());
            }
          });

      // Built only when at least one route fits.
      idToRouteMap = getIdToRouteMapFromClientRouteList(clientRouteList);
    }

    // The caller receives null for both when no client route was found.
    SuggestedRoutesDto suggestedRoutesDto = new SuggestedRoutesDto();
    suggestedRoutesDto.setClientRouteList(clientRouteList);
    suggestedRoutesDto.setIdToRouteMap(idToRouteMap);

    return suggestedRoutesDto;
  }

  /**
   * Loads the Route for every distinct non-null route id among the client routes; returns null for
   * a null or empty list.
   */
  private Map<Integer, Route> getIdToRouteMapFromClientRouteList(List<ClientRoute> clientRouteList) {
    Map<Integer, Route> resultantMap = null;

    if (clientRouteList != null && clientRouteList.size() > 0) {

      // A set removes duplicates, so client routes sharing one route trigger a single lookup.
      Set<Integer> routeIdSet = new HashSet<Integer>();

      for (ClientRoute clientRoute : clientRouteList) {
        Integer routeId = clientRoute.getRouteId();
        if (routeId != null) {
          routeIdSet.add(routeId);
        }
      }

      List<Integer> routeIdList = new ArrayList<Integer>();
      routeIdList.addAll(routeIdSet);

      // One batched lookup for all distinct route ids.
      resultantMap = routeService.getIdToRouteMap(routeIdList);
    }
    return resultantMap;
  }

  /**
   * Rejects a start equal to the end, or touch points that include the start or the end. The start
   * must be non-null because it is dereferenced; a null touch point list is allowed.
   */
  private void validateStartEndTouchPointsOrdering(
      Integer startPoint, Integer endPoint, List<Integer> touchPoints) throws ValidationException {
    // Compared with equals, so two Integer objects with the same value count as equal.
    if (startPoint.equals(endPoint)) {
      throw (new ValidationException(ExceptionStrings.START_END_POINTS_SAME));
    }

    // Each check raises its own message naming the start or the end.
    if (touchPoints != null) {
      if (touchPoints.contains(startPoint)) {
        throw (new ValidationException(
            String.format(
                ExceptionStrings.START_END_SAME_AS_TOUCH_POINTS, RequestVariable.START_POINT)));
      }
      if (touchPoints.contains(endPoint)) {
        throw (new ValidationException(
            String.format(
                ExceptionStrings.START_END_SAME_AS_TOUCH_POINTS, RequestVariable.END_POINT)));
      }
    }
  }

  /**
   * Returns the client's active, auto-created client routes from this start to this end whose
   * touch point details fit the requested stops. The stored detail list includes start and end, so
   * after sorting they sit at the first and last positions. The result is null when no client
   * route runs from this start to this end at all.
   */
  @Override
  public List<ClientRoute> getClientRoutes(
      Integer clientId, Integer startPoint, Integer endPoint, List<Integer> touchPoints) {
    // Stays null when the start and end query finds nothing, which callers tell apart from an
    // empty list.
    List<ClientRoute> resultList = null;
    // Start, end, client and active flag are matched in the query; the stops in between are
    // matched in memory below.
    List<ClientRoute> clientRouteList =
        clientRouteMySqlRepository
            .findByClientIdAndStartPointIdAndEndPointIdAndIsActiveAndAutoCreatedTrue(
                clientId, startPoint, endPoint, true);

    if (clientRouteList != null && clientRouteList.size() > 0) {
      resultList = new ArrayList<ClientRoute>();

      // Method to get all touch points for multiple client routes
      List<Integer> clientRouteIdList = new ArrayList<Integer>();

      for (ClientRoute clientRoute : clientRouteList) {
        Integer clientRouteId = clientRoute.getId();
        if (clientRouteId != null) {
          clientRouteIdList.add(clientRouteId);
        }
      }

      // One batched lookup loads the details for every candidate route.
      Map<Integer, List<ClientRouteTouchPointDetail>>
          clientRouteIdToTouchPointDetailListMap =
              clientRouteTouchPointDetailService.getClientRouteToTouchPointDetailListMap(
                  clientRouteIdList);

      // With touch points, a route fits only if it has exactly two more details than requested
      // touch points. Its sorted first and last details must be the start and end, and every
      // requested touch point must be among the inner details. Example: touch points [7] need
      // three details such as [start, 7, end]. Order among the inner details is not checked.
      if (touchPoints != null && touchPoints.size() > 0) {

        if (clientRouteIdToTouchPointDetailListMap != null
            && clientRouteIdToTouchPointDetailListMap.size() > 0) {

          for (ClientRoute clientRoute : clientRouteList) {
            Integer clientRouteId = clientRoute.getId();
            List<ClientRouteTouchPointDetail> clientRouteTouchPointDetailList =
                clientRouteIdToTouchPointDetailListMap.get(clientRouteId);

            // A route with no details, or with a different count, is skipped.
            if (clientRouteTouchPointDetailList != null
                && clientRouteTouchPointDetailList.size() == touchPoints.size() + 2) {
              Boolean isClientRouteApplicable = true;

              // Sorting uses the natural ordering of ClientRouteTouchPointDetail, so that index 0
              // holds the start and the last index holds the end.
              Collections.sort(clientRouteTouchPointDetailList);

              ClientRouteTouchPointDetail startPointInClientRoute =
                  clientRouteTouchPointDetailList.get(0);

              ClientRouteTouchPointDetail endPointInClientRoute =
                  clientRouteTouchPointDetailList.get(clientRouteTouchPointDetailList.size() - 1);

              Integer startPointInClientRouteId =
                  startPointInClientRoute == null ? null : startPointInClientRoute.getCwhId();

              Integer endPointInClientRouteId =
                  endPointInClientRoute == null ? null : endPointInClientRoute.getCwhId();

              // The start and end must match too, so a route stored in reverse is excluded.
              if (startPoint.equals(startPointInClientRouteId)
                  && endPoint.equals(endPointInClientRouteId)) {

                List<Integer> clientWarehouseIdListFromTouchPointsList = new ArrayList<Integer>();

                final int clientRouteTouchPointsListSize =
                    clientRouteTouchPointDetailList.size();

                // Indexes 1 to size − 2 are the inner stops, between start and end.
                for (int i = 1; i < clientRouteTouchPointsListSize - 1; i++) {
                  clientWarehouseIdListFromTouchPointsList.add(
                      clientRouteTouchPointDetailList.get(i).getCwhId());
                }

                // Checks containment only, so touch points [7, 9] fit stored inner stops [9, 7].
                for (int i = 0; i < touchPoints.size(); i++) {
                  Integer clientWarehouseFromTouchPoint = touchPoints.get(i);

                  if (!clientWarehouseIdListFromTouchPointsList.contains(clientWarehouseFromTouchPoint)) {
                    isClientRouteApplicable = false;
                    break;
                  }
                }
              } else {
                isClientRouteApplicable = false;
              }

              if (isClientRouteApplicable) {
                resultList.add(clientRoute);
              }
            }
          }
        }
      }

      // Without touch points : add client routes whose do not have
      // atleast one touch point apart from start and end points
      else {
        // Without touch points, routes with no details are accepted. A route with exactly two
        // details must have them match the start and end. Any other count is rejected. If no route
        // has any details at all, every candidate is returned.
        if (clientRouteIdToTouchPointDetailListMap != null
            && clientRouteIdToTouchPointDetailListMap.size() > 0) {

          for (ClientRoute clientRoute : clientRouteList) {

            Integer clientRouteId = clientRoute.getId();
            List<ClientRouteTouchPointDetail> clientRouteTouchPointDetailList =
                clientRouteIdToTouchPointDetailListMap.get(clientRouteId);

            // A route with no details is accepted, since start and end were already matched by the
            // query.
            if (clientRouteTouchPointDetailList == null
                || clientRouteTouchPointDetailList.size() == 0) {

              resultList.add(clientRoute);
            } else {
              Boolean isClientRouteApplicable = true;

              // More than two details means intermediate stops, which a request without touch
              // points does not ask for.
              if (clientRouteTouchPointDetailList.size() > 2) {
                isClientRouteApplicable = false;
              } else {
                // Two details must be exactly the start and end, in that order after sorting.
                if (clientRouteTouchPointDetailList.size() == 2) {
                  Collections.sort(clientRouteTouchPointDetailList);

                  ClientRouteTouchPointDetail startPointInClientRoute =
                      clientRouteTouchPointDetailList.get(0);

                  ClientRouteTouchPointDetail endPointInClientRoute =
                      clientRouteTouchPointDetailList.get(clientRouteTouchPointDetailList.size() - 1);

                  Integer startPointInClientRouteId =
                      startPointInClientRoute == null ? null : startPointInClientRoute.getCwhId();

                  Integer endPointInClientRouteId =
                      endPointInClientRoute == null ? null : endPointInClientRoute.getCwhId();

                  if (!startPoint.equals(startPointInClientRouteId)
                      || !endPoint.equals(endPointInClientRouteId)) {
                    isClientRouteApplicable = false;
                  }
                } else {
                  // A single detail cannot hold both start and end, so the route is rejected.
                  isClientRouteApplicable = false;
                }
              }
              if (isClientRouteApplicable) {
                resultList.add(clientRoute);
              }
            }
          }
        } else {
          // If the detail lookup returned nothing for any route, every route matched by start and
          // end is accepted.
          resultList.addAll(clientRouteList);
        }
      }
    }
    // Null when no route matched start and end; otherwise a list that may be empty.
    return resultList;
  }

  /**
   * Pairs each planning id with its indent trip id, using one IN query. Ids with no trip are left
   * out, and the order follows the repository result.
   */
  @Override
  public List<IndentPlanningIdPairDto> getByVehiclePlanningIds(List<BigInteger> vehiclePlanningIds) {
    List<IndentPlanningIdPairDto> indentPlanningIdPairDtoList =
        new ArrayList<IndentPlanningIdPairDto>();
    List<IndentTrip> indentTripList = indentTripRepository.findByVehiclePlanningIdIn(vehiclePlanningIds);
    for (IndentTrip indentTrip : indentTripList) {
      IndentPlanningIdPairDto indentPlanningIdPairDto =
          IndentPlanningIdPairDto.builder()
              .vehiclePlanningId(indentTrip.getVehiclePlanningId())
              .indentTripId(indentTrip.getIndentTripId())
              .build();
      indentPlanningIdPairDtoList.add(indentPlanningIdPairDto);
    }
    return indentPlanningIdPairDtoList;
  }

  /**
   * Returns the time in epoch millis when a vehicle is expected to be available at a node, never
   * earlier than 2h after locationTimestamp. The remote ETA is used only when it is more than 2h
   * later; otherwise, or on any failure, location + 2h is returned. Example: location 10:00 and
   * ETA 13:30 give 13:30; ETA 11:00 gives 12:00. Any null argument returns null.
   */
  @Override
  public Long getEstimatedLoading(Long nodeId, NodeType nodeType, DateTime locationTimestamp) {
    // All three inputs are required; missing ones are logged below and the method returns null.
    if (null != nodeId && null != nodeType && null != locationTimestamp) {
      final EstimatedLoadingDto estimatedLoadingDto = new EstimatedLoadingDto();
      final NodeDto nodeDto = new NodeDto(nodeId, nodeType);
      estimatedLoadingDto.setLocation(nodeDto);
      // The remote service receives the location time as epoch millis.
      estimatedLoadingDto.setLocationTime(locationTimestamp.getMillis());
      try {
        final EtaResponseDto etaResponseDto =
            restTemplate.postForEntity(estimatedLoadingUrl, estimatedLoadingDto, EtaResponseDto.class)
                .getBody();

        // A null response or a null available time falls through to the 2h fallback.
        if (null != etaResponseDto && null != etaResponseDto.getVehicleAvailableTime()) {
          final long deltaMillis =
              etaResponseDto.getVehicleAvailableTime().getMillis() - locationTimestamp.getMillis();

          log.info("ESTIMATED LOADING {} {} {} {}", nodeId, nodeType, locationTimestamp, etaResponseDto.getVehicleAvailableTime());

          // Strictly greater: an ETA exactly 2h after the location time also uses the fallback.
          if (deltaMillis > TWO_HOURS_MILLIS) {
            return locationTimestamp.getMillis() + deltaMillis;
          }
        }
      } catch (Exception ex) {
        log.error("exception while post call to estimatedLoadingUrl {}", estimatedLoadingDto);
        ex.printStackTrace();
      }

      // Reached when the ETA is too early, missing or failed, so the result is at least location +
      // 2h.
      return locationTimestamp.getMillis() + TWO_HOURS_MILLIS;
    }
    // Only reached when an argument is null.
    log.error("null passed in estimatedLoading {} {} {}", nodeId, nodeType, locationTimestamp);
    return null;
  }

  /**
   * Sends a rejection for the listed vehicle plannings to the remote delete endpoint. Each
   * planning found is wrapped in a DTO stamped with updatedBy, and the remote string reply is
   * returned. A null DTO, a null or empty id list, or a failed call returns null. Ids with no
   * planning are left out of the payload.
   */
  @Override
  public String deleteIndent(IndentTripRejectionDTO indentTripRejectionDTO, String updatedBy) {
    // Checks the DTO, then its list, then the list size, so an empty request never reaches the
    // remote service.
    if (null != indentTripRejectionDTO
        && null != indentTripRejectionDTO.getVehiclePlanningIdList()
        && 0 != indentTripRejectionDTO.getVehiclePlanningIdList().size()) {
      final IndentRejectionVehiclePlanningDto indentRejectionVehiclePlanningDto =
          new IndentRejectionVehiclePlanningDto();
      indentRejectionVehiclePlanningDto.setIndentRejectionDto(indentTripRejectionDTO);
      final List<VehiclePlanningDTO> vehiclePlanningDTOList = new ArrayList<>();
      indentRejectionVehiclePlanningDto.setVehiclePlanningDTOList(vehiclePlanningDTOList);
      // Only plannings that exist are loaded; requested ids with no planning are dropped.
      final List<VehiclePlanning> vehiclePlanningList =
          vehiclePlanningMySQLRepository.findByIdIn(indentTripRejectionDTO.getVehiclePlanningIdList());
      for (VehiclePlanning vehiclePlanning : vehiclePlanningList) {
        // Each DTO is built from the stored planning and marked with the user performing the
        // deletion.
        VehiclePlanningDTO vehiclePlanningDTO = new VehiclePlanningDTO(vehiclePlanning);
        vehiclePlanningDTO.setUpdatedBy(updatedBy);
        vehiclePlanningDTOList.add(vehiclePlanningDTO);
      }
      // Remote failures are printed and turned into null rather than thrown.
      try {
        return restTemplate.postForEntity(
            opcDeleteUrl, indentRejectionVehiclePlanningDto, String.class).getBody();
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      }
    }
    // Null is returned for an empty request as well as for a failed one.
    return null;
  }

  /**
   * Result of the update diff, read by updateIndentTrip and the two local save methods.
   */
  private class UpdateObject {
    /**
     * Change-log lines, joined with ':' into the audit entry.
     */
    private List<String> changeLog;
    /**
     * True when at least one allowed field changed; decides whether anything is sent or saved.
     */
    private Boolean isChanged;
    /**
     * Readable "Field : value" lines, joined with "<br>" in the update mail.
     */
    private List<String> updatedObjects;

    public UpdateObject() {}

    public UpdateObject(List<String> changeLog, Boolean isChanged, List<String> updatedObjects) {
      this.changeLog = changeLog;
      this.isChanged = isChanged;
      this.updatedObjects = updatedObjects;
    }

    public List<String> getUpdatedObjects() {
      return updatedObjects;
    }

    public void setUpdatedObjects(List<String> updatedObjects) {
      this.updatedObjects = updatedObjects;
    }

    public List<String> getChangeLog() {
      return changeLog;
    }

    public void setChangeLog(List<String> changeLog) {
      this.changeLog = changeLog;
    }

    public Boolean getIsChanged() {
      return isChanged;
    }

    public void setIsChanged(Boolean isChanged) {
      this.isChanged = isChanged;
    }
  }

  /**
   * Route id, client route id and truncated TAT chosen by
   * checkForUpdatedStartEndTouchPointsAndTat; updateIndent copies them onto the remote planning
   * copies.
   */
  class UpdatedRouteClientRouteAndTat {
    private Integer tat;
    private Integer clientRouteId;
    private Integer routeId;

    public Integer getTat() {
      return tat;
    }

    public Integer getClientRouteId() {
      return clientRouteId;
    }

    public Integer getRouteId() {
      return routeId;
    }

    public void setTat(Integer tat) {
      this.tat = tat;
    }

    public void setClientRouteId(Integer clientRouteId) {
      this.clientRouteId = clientRouteId;
    }

    public void setRouteId(Integer routeId) {
      this.routeId = routeId;
    }

    public UpdatedRouteClientRouteAndTat() {}
  }

  /**
   * Looks up the trip linked to a planning id; returns null when none exists.
   */
  @Override
  public IndentTripDto getByVehiclePlanningId(BigInteger vehiclePlanningId) {
    final IndentTrip indentTrip =
        indentTripRepository.findByVehiclePlanningId(vehiclePlanningId);
    if (null != indentTrip) return getIndentTripDtoFromIndentTrip(indentTrip);
    else return null;
  }

  /**
   * Looks up the trip linked to a line-haul trip id; returns null when none exists.
   */
  @Override
  public IndentTripDto getByLineHaulTripId(Long lineHaulTripId) {
    final IndentTrip indentTrip =
        indentTripRepository.findByLineHaulTripId(lineHaulTripId);
    if (null != indentTrip) return getIndentTripDtoFromIndentTrip(indentTrip);
    else return null;
  }

  /**
   * Builds the DTO from the entity and adds its stored charge rows.
   */
  private IndentTripDto getIndentTripDtoFromIndentTrip(IndentTrip indentTrip) {
    final IndentTripDto indentTripDto = new IndentTripDto(indentTrip);
    List<LoadingUnloadingCharges> loadingUnloadingChargesList =
        loadingUnloadingChargesService.getByIndentTripId(indentTrip.getIndentTripId());
    // The charge list is set only when rows exist, otherwise the DTO keeps whatever its
    // constructor put there.
    if(!CollectionUtils.isEmpty(loadingUnloadingChargesList)) {
    indentTripDto.setLoadingUnloadingChargesList(loadingUnloadingChargesList);
    }

    return indentTripDto;
  }
}
