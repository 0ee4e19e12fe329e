/*
 * Turns a month of weekly demand-forecast rows into simulated indents and line-haul trips, all
 * tagged with one run id. The upload step expands each row into one demand record per day of its
 * week, saves them, then merges rows that share vehicle type, client code, route, day and client
 * route id. Indent creation reads those records back by run id, walks each seven-day bucket of the
 * month day by day, and rounds fractional daily demand into whole indents. When it rounds a day's
 * demand up or down, it shifts the remainder onto the same group's later days by mutating the
 * shared in-memory rows, so the order of days matters. Trip generation then reads the run's
 * indents and expands their cron expressions over the month. Finally a remote endpoint is notified
 * with the run id.
 */
package com.dortavik.indentservice.common.service.odSimulator.impl;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.repository.mysql.ClientRouteMySqlRepository;
import com.dortavik.indentservice.common.dto.odSimulator.DemandForecastWbEntry;
import com.dortavik.indentservice.common.dto.odSimulator.ODSimulatorDemandProbabilityDto;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.TripStatus;
import com.dortavik.indentservice.common.model.odSimulator.ODSimulatorDemand;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedIndent;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedLineHaulTrip;
import com.dortavik.indentservice.common.repository.ODSimulator.ODSimulatorDemandRepository;
import com.dortavik.indentservice.common.repository.ODSimulator.SimulatedIndentRepository;
import com.dortavik.indentservice.common.repository.ODSimulator.SimulatedLineHaulTripRepository;
import com.dortavik.indentservice.common.service.odSimulator.SimulatorService;
import com.dortavik.indentservice.common.service.odSimulator.SimulatorUtilService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractInstant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Holds no state of its own beyond injected collaborators; every record a run writes carries the
 * run id, and each later step finds its input only by that id, so the steps must run in order with
 * the same run id.
 */
@Service
public class SimulatorServiceImpl implements SimulatorService {

  private static final Logger log = LoggerFactory.getLogger(SimulatorServiceImpl.class);

  /**
   * A String.format pattern, filled with the run id and then the user email in that order, to
   * build the GET request sent after trips are created.
   */
  @Value("${odSimulation.primePanel.initiate.url}")
  public String odSimulationPrimePanelInitiateUrl;

  @Autowired private ODSimulatorDemandRepository odSimulatorDemandRepository;

  @Autowired
  private SimulatedLineHaulTripRepository simulatedLineHaulTripRepository;

  @Autowired
  private SimulatedIndentRepository simulatedIndentRepository;

  @Autowired
  private ClientRouteMySqlRepository clientRouteMySqlRepository;

  /**
   * Supplies client code resolution, client route ids, placement offsets, per-day demand counts,
   * cron expressions, next cron fire times and trip codes; most of the simulation's numbers come
   * from here.
   */
  @Autowired
  private SimulatorUtilService simulatorUtilService;

  /**
   * Compares month-relative seven-day buckets, not calendar weeks: days 1–7, 8–14, 15–21, 22–28,
   * and 29 onward each form one bucket, within the same year and month. For example, the 7th and
   * 8th fall in different buckets, while the 29th and 31st share one.
   */
  private static boolean isSameWeek(DateTime timestampA, DateTime timestampB) {
    return timestampA.getYear() == timestampB.getYear()
        && // same year
        timestampA.getMonthOfYear() == timestampB.getMonthOfYear()
        && // same month
        ((timestampA.getDayOfMonth() >= 1
                && timestampA.getDayOfMonth() <= 7
                && // same week
                timestampB.getDayOfMonth() >= 1
                && timestampB.getDayOfMonth() <= 7)
            || (timestampA.getDayOfMonth() >= 8
                && timestampA.getDayOfMonth() <= 14
                && // same week
                timestampB.getDayOfMonth() >= 8
                && timestampB.getDayOfMonth() <= 14)
            || (timestampA.getDayOfMonth() >= 15
                && timestampA.getDayOfMonth() <= 21
                && // same week
                timestampB.getDayOfMonth() >= 15
                && timestampB.getDayOfMonth() <= 21)
            || (timestampA.getDayOfMonth() >= 22
                && timestampA.getDayOfMonth() <= 28
                && // same week
                timestampB.getDayOfMonth() >= 22
                && timestampB.getDayOfMonth() <= 28)
            || (timestampA.getDayOfMonth() >= 29
                && // same week
                timestampB.getDayOfMonth() >= 29));
  }

  /**
   * Runs upload, indent creation and trip creation for one month, then calls the remote endpoint
   * and returns the single Long it answers. If upload returns a non-empty list and override is
   * false, that list is returned and nothing after upload runs.
   */
  @Override
  public List<Long> auto(
      List<DemandForecastWbEntry> demandForecastWbEntryList,
      int monthOfYear,
      int year,
      boolean override,
      String userEmailId) {

    // Current epoch milliseconds serve as the run id, which every record written below carries and
    // every later step queries by.
    long runId = new DateTime().getMillis();
    log.info("Step 1: initiating at runId {} for userEmailId {}", runId, userEmailId);
    List<Long> routeIdWithNoLaneIdList =
        uploadDemand(demandForecastWbEntryList, monthOfYear, year, override, runId);
    if (!override && routeIdWithNoLaneIdList.size() > 0) {
      return routeIdWithNoLaneIdList;
    }

    log.info("Step 2: Completing demand upload");
    createIndent(monthOfYear, year, runId);

    log.info("Step 3: Completing indent creation");
    createSimulatedLineHaulTrip(monthOfYear, year, runId);

    log.info("Step 4: Completing lht creation");
    // Built only after all simulated data is saved, so a failure here leaves the run's demands,
    // indents and trips in place.
    RestTemplate restTemplate = new RestTemplate();
    String replaceUrl =
        String.format(odSimulationPrimePanelInitiateUrl, runId, userEmailId);
    try {
      ResponseEntity<Long> responseEntity =
          restTemplate.getForEntity(replaceUrl, Long.class);

      log.info("Completed!");
      return Arrays.asList(responseEntity.getBody());
    } catch (Exception ex) {
      ex.printStackTrace();
      log.info("Error initiating url {}", replaceUrl);
      return Collections.emptyList();
    }
  }

  /**
   * Expands each forecast row into up to seven daily demand records for the given month, saves
   * them under runId, then merges duplicates. A null input list returns an empty list without
   * saving anything.
   */
  @Override
  public List<Long> uploadDemand(
      List<DemandForecastWbEntry> demandForecastWbEntryList,
      int monthOfYear,
      int year,
      boolean override,
      Long runId) {
    
    if (null == demandForecastWbEntryList) {
      return Collections.emptyList();
    }
    List<ODSimulatorDemand> odSimulatorDemandList = new ArrayList<>();
    Set<Long> routeIdWithNoLaneSet = new HashSet<>();

    log.info("IndentForecast wb list length {}", demandForecastWbEntryList.size());
    int rowNumber = 0;
    // The try wraps one row at a time, so a bad row is logged and the loop moves on. Days of that
    // row already added before the failure stay in the list.
    for (DemandForecastWbEntry demandForecastWbEntry : demandForecastWbEntryList) {
      try {
        rowNumber++;
        // Enum valueOf throws on any name that doesn't match a constant exactly, and parseLong
        // throws on a non-numeric route id. Either way the row is skipped through the catch below.
        VehicleType vehicleType = VehicleType.valueOf(demandForecastWbEntry.getVehicleType());
        BusinessType businessType =
            BusinessType.valueOf(demandForecastWbEntry.getBusinessType());
        Long routeId = Long.parseLong(demandForecastWbEntry.getRouteId());
        Long laneId =
            null == demandForecastWbEntry.getLaneId()
                ? null
                : Long.valueOf(demandForecastWbEntry.getLaneId());

        String clientCode =
            simulatorUtilService.getClientCodeSafe(
                demandForecastWbEntry.getClientCode(), businessType, rowNumber);
        // A missing client code is only logged; the row is still built and stored with a null
        // client code.
        if (null == clientCode) {
          System.out.println(
              "Client code could not be found for input client code "
                  + demandForecastWbEntry.getClientCode()
                  + " and businessType "
                  + businessType);
          log.error(
              "Client code could not be found for input client code {} and businessType {}",
              demandForecastWbEntry.getClientCode(),
              businessType);
        }

        // This second lookup, not the checked one above, feeds the client route id and placement
        // offset lookups.
        String clientCodeTemp =
            simulatorUtilService.getClientCodeUnSafe(
                demandForecastWbEntry.getClientCode(), businessType, rowNumber);
        Long clientRouteId = simulatorUtilService.getClientRouteId(routeId, clientCodeTemp);

        Long weekOfMonth = Long.parseLong(demandForecastWbEntry.getWeekOfMonth());
        // Day i of week w maps to day-of-month 7·(w−1)+i. For example, week 2, day 3 gives the
        // 10th. Week 5 in a 30-day month reaches 29 and 30; the 31st makes withDayOfMonth throw.
        // The row's catch handles it, and days already added are kept.
        for (int i = 1; i <= 7; i++) {
          DateTime demandTimestamp = getDemandTimestamp(i, weekOfMonth.intValue(), monthOfYear, year);
          if (demandTimestamp.getMonthOfYear() != monthOfYear || demandTimestamp.getYear() != year) {
            continue;
          }

          System.out.println(demandTimestamp);
          // Offset in milliseconds from the day's midnight. It is later added to the day's start
          // to give the indent placement time.
          Long placementMillis =
              simulatorUtilService.getPlacementMillis(vehicleType, clientCodeTemp, laneId, i);
          // INDUSTRIAL rows discard the looked-up offset and take a random one from the util
          // service.
          if (BusinessType.INDUSTRIAL.equals(businessType)) {
            placementMillis = simulatorUtilService.getPlacementMillisRandom(businessType);
          }

          ODSimulatorDemand odSimulatorDemand = new ODSimulatorDemand();
          odSimulatorDemand.setClientCode(clientCode);
          odSimulatorDemand.setVehicleType(vehicleType);
          odSimulatorDemand.setDemandTimestamp(demandTimestamp);
          // Demand may be fractional; indent creation later rounds it using the probability logic
          // below.
          odSimulatorDemand.setDemand(simulatorUtilService.getIndentCount(demandForecastWbEntry, i));
          odSimulatorDemand.setLaneId(laneId);
          odSimulatorDemand.setRouteId(routeId);
          odSimulatorDemand.setClientRouteId(clientRouteId);
          odSimulatorDemand.setPlacementMillis(placementMillis);
          odSimulatorDemand.setRunId(runId);
          odSimulatorDemandList.add(odSimulatorDemand);
        }
      } catch (Exception ex) {
        log.error(
            "Error while creating Demand object {} from indentForecastWbEntry",
            demandForecastWbEntry);
        ex.printStackTrace();
      }
    }

    if (!override && routeIdWithNoLaneSet.size() > 0) {
      return new ArrayList<>(routeIdWithNoLaneSet);
    }

    // A failed save is rethrown, so merging is skipped and the caller sees the exception before
    // any indent is created.
    try {
      odSimulatorDemandRepository.save(odSimulatorDemandList);
    } catch (Exception ex) {
      log.error("Error while deleting and saving demands");
      ex.printStackTrace();
      throw ex;
    }

    // compress ODSimulatorDemand list
    compressOdSimulatorDemand(runId);
    return Collections.emptyList();
  }

  /**
   * Merges this run's saved demand rows that share vehicle type, client code, route, day and
   * client route id into one row whose demand is the sum. For example, rows of 0.4 and 0.8 become
   * one new row of 1.2, and both originals are deleted. A group with a single row is left
   * untouched.
   */
  private void compressOdSimulatorDemand(Long runId) {
    List<ODSimulatorDemand> odSimulatorDemandList =
        odSimulatorDemandRepository.findByRouteIdIsNotNullAndRunId(runId);
    List<Long> idsToDelete = new ArrayList<>();
    List<ODSimulatorDemand> odSimulatorDemandCompressedList = new ArrayList<>();

    // groupingBy throws on a null key, so rows missing any grouping field are filtered out. They
    // are neither merged nor deleted.
    odSimulatorDemandList
        .stream()
        .filter(
            od ->
                (null != od.getVehicleType()
                    && null != od.getClientCode()
                    && null != od.getRouteId()
                    && null != od.getDemand()
                    && null != od.getDemandTimestamp()))
        .collect(
            Collectors.groupingBy(
                ODSimulatorDemand::getVehicleType,
                Collectors.groupingBy(
                    ODSimulatorDemand::getClientCode,
                    Collectors.groupingBy(
                        ODSimulatorDemand::getRouteId,
                        Collectors.groupingBy(ODSimulatorDemand::getDemandTimestamp)))))
        .forEach(
            (vehicleType, map1) -> {
              map1.forEach(
                  (clientCode, map2) -> {
                    map2.forEach(
                        (routeId, map3) -> {
                          map3.forEach(
                              (demandTimestamp, list) -> {
                                // Rows with a client route id are grouped once more by it; rows
                                // without one are merged separately below. This keeps distinct
                                // client routes apart even on the same route.
                                list.stream()
                                    .filter(l -> null != l.getClientRouteId())
                                    .collect(Collectors.groupingBy(ODSimulatorDemand::getClientRouteId))
                                    .forEach(
                                        (clientRouteId, list1) -> {
                                        if (list1.size() > 1) {
                                          ODSimulatorDemand odSimulatorDemand1 = new ODSimulatorDemand();
                                          // The merged row copies every field from the group's
                                          // first row. The id is cleared so saving inserts a new
                                          // row rather than overwriting the first original.
                                          BeanUtils.copyProperties(list1.get(0), odSimulatorDemand1);
                                          odSimulatorDemand1.setDemand(0.0);
                                          odSimulatorDemand1.setId(null);
                                          for (ODSimulatorDemand od1 : list1) {
                                            odSimulatorDemand1.setDemand(
                                                (odSimulatorDemand1.getDemand() + od1.getDemand()));
                                            idsToDelete.add(od1.getId());
                                          }
                                          odSimulatorDemandCompressedList.add(odSimulatorDemand1);
                                        }
                                    });

                                // now process odSimulatorDemand with clientRouteId == null
                                List<ODSimulatorDemand> tempNullList =
                                    list.stream()
                                        .filter(l -> null == l.getClientRouteId())
                                        .collect(Collectors.toList());
                                // All rows with a null client route id in one group collapse into
                                // a single row, again only when there are two or more.
                                if (tempNullList.size() > 1) {
                                  ODSimulatorDemand odSimulatorDemand = new ODSimulatorDemand();
                                  BeanUtils.copyProperties(tempNullList.get(0), odSimulatorDemand);
                                  odSimulatorDemand.setId(null);
                                  odSimulatorDemand.setDemand(0.0);
                                  for (ODSimulatorDemand od : tempNullList) {
                                    odSimulatorDemand.setDemand(
                                        (odSimulatorDemand.getDemand() + od.getDemand()));
                                    idsToDelete.add(od.getId());
                                  }
                                  odSimulatorDemandCompressedList.add(odSimulatorDemand);
                                }
                              });
                        });
                  });
            });

    // Deletions run in batches: a batch is flushed once it holds 501 ids, and the remainder is
    // deleted after the loop. Deletion happens before the merged rows are saved.
    List<Long> toDeletedList = new ArrayList<>();
    int i = 0;
    for (Long id : idsToDelete) {
      System.out.println((i++) + " : " + idsToDelete.size());
      toDeletedList.add(id);
      if (toDeletedList.size() > 500) {
        odSimulatorDemandRepository.deleteByIdIn(toDeletedList);
        toDeletedList = new ArrayList<>();
      }
    }

    // delete previous list ODSimulatorDemand
    odSimulatorDemandRepository.deleteByIdIn(toDeletedList);

    // add compressed list ODSimulatorDemand
    odSimulatorDemandRepository.save(odSimulatorDemandCompressedList);
  }

  /**
   * Start of the given day-of-month at a fixed +05:30 offset. For example, week 3, day 1 gives the
   * 15th at 00:00. A day past the month's last day throws from withDayOfMonth.
   */
  private DateTime getDemandTimestamp(
      int dayOfWeek, int weekOfMonth, int monthOfYear, int year) {

    return new DateTime()
        .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
        .withYear(year)
        .withMonthOfYear(monthOfYear)
        .withDayOfMonth(7 * (weekOfMonth - 1) + dayOfWeek)
        .withTimeAtStartOfDay();
  }

  /**
   * Covers the whole month, from 00:00 on the 1st to 00:00 on the last day, in +05:30.
   */
  @Override
  public List<SimulatedIndent> createIndent(int month, int year, Long runId) {
    DateTime startTimestamp =
        new DateTime()
            .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withDate(year, month, 1)
            .withTimeAtStartOfDay();
    // For example, February of a leap year gives the 1st through the 29th. Because demand
    // timestamps sit at midnight, the last day is still included.
    DateTime endTimestamp = startTimestamp.plusMonths(1).minusDays(1);

    return createIndent(startTimestamp, endTimestamp, runId);
  }

  /**
   * Loads the run's demands in range once, then handles each seven-day bucket separately, so
   * rounding carry-over never crosses a bucket boundary.
   */
  private List<SimulatedIndent> createIndent(DateTime startTimestamp, DateTime endTimestamp, Long runId) {
    log.info("createIndent range {} to {}", startTimestamp, endTimestamp);

    startTimestamp =
        startTimestamp.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay();
    endTimestamp =
        endTimestamp.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay();

    List<SimulatedIndent> indentList = new ArrayList<>();
    // Widening both ends by one millisecond keeps midnight timestamps on the first and last day
    // inside the query range.
    List<ODSimulatorDemand> odSimulatorDemandList =
        odSimulatorDemandRepository.findByRouteIdIsNotNullAndDemandTimestampBetweenAndRunId(
            startTimestamp.minusMillis(1), endTimestamp.plusMillis(1), runId);
    // Pivots land on days 1, 8, 15, 22 and 29, one in each bucket that isSameWeek recognises. In a
    // 28-day February the 29th pivot is past the end and is not visited.
    for (; !startTimestamp.isAfter(endTimestamp); startTimestamp = startTimestamp.plusDays(7)) {
      DateTime pivotTimestamp = startTimestamp;
      log.info("working at pivotTimestamp {}", pivotTimestamp);
      List<ODSimulatorDemand> tempOdSimulatorDemandList =
          odSimulatorDemandList
              .stream()
              .filter(d -> isSameWeek(pivotTimestamp, d.getDemandTimestamp()))
              .collect(Collectors.toList());
      // The list overload walks each day of the bucket in turn.
      indentList.addAll(createIndent(tempOdSimulatorDemandList, runId));
    }

    return indentList;
  }

  /**
   * Builds one probability entry per client code, route, vehicle type and client route id. Each
   * entry holds that group's rows from pivotTimestamp onward, so later days can absorb rounding
   * remainders.
   */
  private List<SimulatedIndent> createIndent(
      DateTime pivotTimestamp, List<ODSimulatorDemand> odSimulatorDemandList, Long runId) {
    List<SimulatedIndent> simulatedIndentList = new ArrayList<>();
    List<ODSimulatorDemandProbabilityDto> odSimulatorDemandProbabilityDtoList = new ArrayList<>();

    odSimulatorDemandList
        .stream()
        .collect(
            Collectors.groupingBy(
                ODSimulatorDemand::getClientCode,
                Collectors.groupingBy(
                    ODSimulatorDemand::getRouteId,
                    Collectors.groupingBy(ODSimulatorDemand::getVehicleType))))
        .forEach(
            (clientCode, map1) -> {
              map1.forEach(
                  (routeId, map2) -> {
                    map2.forEach(
                        (vehicleType, list) -> {
                          // Every list produced by groupingBy is non-empty, so getProbabilityDTO
                          // never returns null here.
                          list.stream()
                              .filter(l -> null != l.getClientRouteId())
                              .collect(Collectors.groupingBy(ODSimulatorDemand::getClientRouteId))
                              .forEach(
                                  (clientRouteId, list1) -> {
                                    odSimulatorDemandProbabilityDtoList.add(
                                        getProbabilityDTO(pivotTimestamp, list1));
                                  });

                          List<ODSimulatorDemand> tempNullList =
                              list.stream()
                                  .filter(l -> null == l.getClientRouteId())
                                  .collect(Collectors.toList());
                          if (tempNullList.size() > 0) {
                            odSimulatorDemandProbabilityDtoList.add(
                                getProbabilityDTO(pivotTimestamp, tempNullList));
                          }
                        });
                  });
            });

    // Rounding is decided separately per vehicle type. The list's own ordering, applied by sort,
    // fixes which entries get the round-ups first.
    odSimulatorDemandProbabilityDtoList
        .stream()
        .collect(Collectors.groupingBy(ODSimulatorDemandProbabilityDto::getVehicleType))
        .forEach(
            (vehicleType, list) -> {
              Collections.sort(list);
              simulatedIndentList.addAll(createIndent(list, pivotTimestamp, runId));
            });

    return simulatedIndentList;
  }

  /**
   * Rounds the pivot day's fractional demands so their total comes out as the ceiling of the day's
   * summed demand. Round-ups go to entries in list order until they run out.
   */
  private List<SimulatedIndent> createIndent(
      List<ODSimulatorDemandProbabilityDto> odSimulatorDemandProbabilityDtoList,
      DateTime pivotTimestamp, Long runId) {
    List<SimulatedIndent> simulatedIndentList = new ArrayList<>();
    List<ODSimulatorDemand> odSimulatorDemandList =
        odSimulatorDemandProbabilityDtoList
            .stream()
            .map(ODSimulatorDemandProbabilityDto::getOdSimulatorDemandList)
            .flatMap(Collection::stream)
            .collect(Collectors.toList());

    // Example: pivot-day demands of 1.4, 0.3 and 2.5 sum to 4.2, so totalDemand is 5.
    // totalSureDemand truncates each value, giving 1+0+2=3, which leaves 2 round-ups to hand out.
    Double totalDemand =
        Math.ceil(
            odSimulatorDemandList
                .stream()
                .filter(od -> od.getDemandTimestamp().equals(pivotTimestamp))
                .mapToDouble(ODSimulatorDemand::getDemand)
                .sum());

    Long totalSureDemand =
        odSimulatorDemandList
            .stream()
            .filter(od -> od.getDemandTimestamp().equals(pivotTimestamp))
            .mapToLong(od -> od.getDemand().longValue())
            .sum();

    Long totalFractionalDemand = (long) Math.ceil(totalDemand) - totalSureDemand;

    log.info(
        "totalDemand {} totalSureDemand {} totalFractionalDemand {}",
        totalDemand,
        totalSureDemand,
        totalFractionalDemand);
    for (ODSimulatorDemandProbabilityDto odSimulatorDemandProbabilityDto : odSimulatorDemandProbabilityDtoList) {
      // An entry whose earliest row isn't on the pivot day has no demand that day; only its later
      // days matched. It is logged and skipped, so its rows stay unchanged for later pivots.
      if (!(odSimulatorDemandProbabilityDto.getOdSimulatorDemandList().size() > 0
              && odSimulatorDemandProbabilityDto
                  .getOdSimulatorDemandList()
                  .get(0)
                  .getDemandTimestamp()
                  .isEqual(pivotTimestamp))) {
        log.error(
            "{} issue with generated ODSimulatorDemandProbabilityDto {}",
            pivotTimestamp,
            odSimulatorDemandProbabilityDto.toString());
        continue;
      }

      // A zero probability skips the entry entirely, including the redistribution below, so its
      // fraction is neither spent nor pushed onto later days.
      if (odSimulatorDemandProbabilityDto.getProbability() <= 0.0) {
        continue;
      }

      ODSimulatorDemand odSimulatorDemand =
          odSimulatorDemandProbabilityDto.getOdSimulatorDemandList().get(0);
      Double demand = odSimulatorDemand.getDemand();

      boolean selected = false;
      int maxDemand;
      // Only a non-whole demand can consume a round-up. With the example above, if the 1.4 and 2.5
      // entries come first, they get 2 and 3 indents. The 0.3 entry then gets floor 0, and its 0.3
      // moves to its later days.
      if (totalFractionalDemand > 0L
          && Math.floor(demand) != Math.ceil(demand)) {
        selected = true;
        maxDemand = (int) Math.ceil(demand);
        totalFractionalDemand--;
        // This mutates demand values on later-day rows shared with the next pivots' lists, so the
        // carried-over amount is what those days see when they become the pivot.
        updateProbabilityChange(odSimulatorDemandProbabilityDto.getOdSimulatorDemandList(), selected);
      } else {
        maxDemand = (int) Math.floor(demand);
        updateProbabilityChange(odSimulatorDemandProbabilityDto.getOdSimulatorDemandList(), selected);
      }

      simulatedIndentList.addAll(createSimulatedIndent(odSimulatorDemand, pivotTimestamp, maxDemand, runId));
    }

    return simulatedIndentList;
  }

  /**
   * Spreads the pivot row's rounding error over the group's later rows, in proportion to each
   * row's share of their total. Example: pivot 0.3 with later rows 0.6 and 0.2, total 0.8. When
   * rounded up, the 0.7 over-issue is taken off, giving 0.075 and 0.025. When rounded down, the
   * dropped 0.3 is added, giving 0.825 and 0.275.
   */
  private void updateProbabilityChange(List<ODSimulatorDemand> odSimulatorDemandList, boolean selected) {
    // With no later rows there is nowhere to carry the remainder, so it is dropped.
    if (odSimulatorDemandList.size() <= 1) {
      return;
    }

    // Index 0 is the pivot-day row: getProbabilityDTO sorted the list by timestamp, and
    // createIndent skips lists whose first row isn't on the pivot.
    Double fractionalDemand =
        odSimulatorDemandList.get(0).getDemand() - Math.floor(odSimulatorDemandList.get(0).getDemand());
    Double totalFutureDemand = 0.0;
    for (int i = 1; i < odSimulatorDemandList.size(); i++) {
      totalFutureDemand += odSimulatorDemandList.get(i).getDemand();
    }
    if (totalFutureDemand > 0.0) {
      for (int i = 1; i < odSimulatorDemandList.size(); i++) {
        ODSimulatorDemand odSimulatorDemand = odSimulatorDemandList.get(i);
        Double updatedDemand = odSimulatorDemand.getDemand();
        if (selected) {
          updatedDemand =
              updatedDemand - odSimulatorDemand.getDemand() / totalFutureDemand * (1 - fractionalDemand);
        } else {
          updatedDemand =
              updatedDemand + odSimulatorDemand.getDemand() / totalFutureDemand * fractionalDemand;
        }
        // Negative results are clamped to zero, so a large over-issue can remove more than later
        // days held without going below zero.
        odSimulatorDemand.setDemand(updatedDemand >= 0.0 ? updatedDemand : 0.0);
      }
    }
  }

  /**
   * Derives the entry's probability from the pivot-day rows and the whole remaining group.
   * Example: pivot 2.3 and later 0.5 give a total of 2.8 and a fractional part of 0.3, so the
   * probability is about 0.3. A whole pivot of 2.0 gives 1.0. A group totalling under 0.4 gives 0.
   */
  private ODSimulatorDemandProbabilityDto getProbabilityDTO(
      DateTime pivotTimestamp, List<ODSimulatorDemand> odSimulatorDemandList) {
    if (odSimulatorDemandList.isEmpty()) {
      return null;
    }

    // The sort is done in place on the caller's list, so the earliest row ends up at index 0 for
    // the checks and redistribution that follow.
    odSimulatorDemandList.sort(Comparator.comparing(ODSimulatorDemand::getDemandTimestamp));
    Double possibleOutcome =
        odSimulatorDemandList
            .stream()
            .filter(od -> pivotTimestamp.equals(od.getDemandTimestamp()))
            .mapToDouble(ODSimulatorDemand::getDemand)
            .sum();
    Double fractionalPossibleOutcome =
        possibleOutcome
            - odSimulatorDemandList
                .stream()
                .filter(od -> pivotTimestamp.equals(od.getDemandTimestamp()))
                .mapToDouble(l -> Math.floor(l.getDemand()))
                .sum();

    Double totalPossibleOutcome =
        odSimulatorDemandList.stream().mapToDouble(ODSimulatorDemand::getDemand).sum();
    Double probability;
    if (totalPossibleOutcome < 0.4) {
      probability = 0.0;
    } else {
      // A whole, positive pivot demand is certain. A zero pivot demand with no fraction falls to
      // the else branch and yields 0.
      if (fractionalPossibleOutcome == 0.0 && possibleOutcome > 0.0) {
        probability = 1.0;
      } else {
        probability = fractionalPossibleOutcome - Math.floor(fractionalPossibleOutcome);
        if (fractionalPossibleOutcome > 1.0) {
          log.error(
              "Fractional possible outcome is > 0 {} {}",
              fractionalPossibleOutcome,
              odSimulatorDemandList);
        }
      }
    }

    return ODSimulatorDemandProbabilityDto.builder()
        .dateTime(pivotTimestamp)
        .vehicleType(odSimulatorDemandList.get(0).getVehicleType())
        .probability(probability)
        .odSimulatorDemandList(odSimulatorDemandList)
        .build();
  }

  /**
   * Processes one bucket day by day in ascending order. For each day it passes only the rows on or
   * after that day, so earlier days' adjustments reach later rows before those rows become the
   * pivot.
   */
  private List<SimulatedIndent> createIndent(
      List<ODSimulatorDemand> odSimulatorDemandList, Long runId) {
    List<SimulatedIndent> simulatedIndentList = new ArrayList<>();
    // The sort is required: carry-over only flows forward if pivots run in time order.
    List<DateTime> timestampSet =
        odSimulatorDemandList
            .stream()
            .map(ODSimulatorDemand::getDemandTimestamp)
            .distinct()
            .sorted(AbstractInstant::compareTo)
            .collect(Collectors.toList());

    log.info("[ALL] {}", timestampSet);
    for (DateTime timestamp : timestampSet) {
      List<ODSimulatorDemand> filteredOdSimulatorDemand =
          odSimulatorDemandList
              .stream()
              .filter(
                  od ->
                      od.getDemandTimestamp().isAfter(timestamp)
                          || od.getDemandTimestamp().isEqual(timestamp))
              .collect(Collectors.toList());

      simulatedIndentList.addAll(createIndent(timestamp, filteredOdSimulatorDemand, runId));
    }

    return simulatedIndentList;
  }

  /**
   * Creates and saves maxDemand single-vehicle, one-way, non-recurring indents for one demand row.
   * Zero creates none and saves an empty list.
   */
  private List<SimulatedIndent> createSimulatedIndent(ODSimulatorDemand odSimulatorDemand,
                                                      DateTime startTimestamp, int maxDemand, Long runId) {
    List<SimulatedIndent> simulatedIndentList = new ArrayList<>();
    // The offset is narrowed to int, so it must fit in an int's millisecond range, roughly 24
    // days.
    DateTime placementTimestamp =
        startTimestamp
            .plusMillis(odSimulatorDemand.getPlacementMillis().intValue())
            .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30));

    String placementTimeExpression =
        simulatorUtilService.cronExpressionFromJodaDateTime(placementTimestamp);
    // Dispatch is fixed at two hours after placement.
    String dispatchTimeExpression =
        simulatorUtilService.cronExpressionFromJodaDateTime(placementTimestamp.plusHours(2));
    for (int i = 1; i <= maxDemand; i++) {
      SimulatedIndent indent = new SimulatedIndent();

      indent.setId(null);
      indent.setClientOrderId(null);
      indent.setClientCode(odSimulatorDemand.getClientCode());
      indent.setActivationTimestamp(
          new DateTime(2016, 4, 1, 0, 0, DateTimeZone.forOffsetHoursMinutes(5, 30)));
      indent.setExpiryTimestamp(null);
      indent.setIsRecurring(false);
      indent.setHasReturnTrip(false);

      indent.setOneWayPlacementTimeExpression(placementTimeExpression);
      indent.setOneWayDispatchTimeExpression(dispatchTimeExpression);
      indent.setOneWayClientRouteId(odSimulatorDemand.getClientRouteId());
      indent.setOneWayDortavikRouteId(odSimulatorDemand.getRouteId());
      indent.setOneWayLaneId(odSimulatorDemand.getLaneId());

      indent.setReturnLaneId(null);
      indent.setReturnPlacementTimeExpression(null);
      indent.setReturnDispatchTimeExpression(null);
      indent.setReturnClientRouteId(null);

      indent.setVehicleType(odSimulatorDemand.getVehicleType());
      indent.setCommodityId(null);
      indent.setNumberOfVehicles(1);
      indent.setIsApproved(true);
      indent.setIsActive(true);
      // Links each indent back to the demand row it came from, as loaded from the repository after
      // merging.
      indent.setDemandId(odSimulatorDemand.getId());
      indent.setRunId(runId);

      simulatedIndentList.add(indent);
    }
    return simulatedIndentRepository.save(simulatedIndentList);
  }

  /**
   * Unlike indent creation, the end here is midnight on the 1st of the next month and is exclusive
   * in the trip loop below.
   */
  @Override
  public List<SimulatedLineHaulTrip> createSimulatedLineHaulTrip(int month, int year, Long runId) {
    DateTime startTimestamp =
        new DateTime()
            .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withDate(year, month, 1)
            .withTimeAtStartOfDay();
    DateTime endTimestamp = startTimestamp.plusMonths(1);

    return createSimulatedLineHaulTrip(startTimestamp, endTimestamp, runId);
  }

  private List<SimulatedLineHaulTrip> createSimulatedLineHaulTrip(
      DateTime startTimestamp, DateTime endTimestamp, Long runId) {
    // Every indent of the run is expanded. The timestamps bound only the trip dates, not which
    // indents are picked.
    List<SimulatedIndent> simulatedIndents = simulatedIndentRepository.findByRunId(runId);

    List<SimulatedLineHaulTrip> simulatedLineHaulTripList = new LinkedList<>();
    for (SimulatedIndent indent : simulatedIndents) {
      simulatedLineHaulTripList.addAll(generateLineHaulTrips(indent, startTimestamp, endTimestamp));
    }
    // The first save stores the trips before runId and trip codes are set. The second save
    // persists those fields, and a trip whose code generation throws is saved without one.
    simulatedLineHaulTripRepository.save(simulatedLineHaulTripList);
    for (SimulatedLineHaulTrip lineHaulTrip : simulatedLineHaulTripList) {
      try {
        lineHaulTrip.setRunId(runId);
        lineHaulTrip.setTripCode(simulatorUtilService.generateTripCode(lineHaulTrip));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return simulatedLineHaulTripRepository.save(simulatedLineHaulTripList);
  }

  /**
   * Builds one-way trips for the indent and, only when a return client route id is set, return
   * trips from the return placement expression.
   */
  private List<SimulatedLineHaulTrip> generateLineHaulTrips(
      SimulatedIndent simulatedIndent, DateTime startTimestamp, DateTime endTimestamp) {
    log.info(
        "Generating trips for indent : {} between : {} to {}",
        simulatedIndent.getId(),
        startTimestamp,
        endTimestamp);
    List<SimulatedLineHaulTrip> simulatedLineHaulTrips = new LinkedList<>();
    simulatedLineHaulTrips.addAll(
        generateLineHaulTrips(
            simulatedIndent,
            simulatedIndent.getOneWayPlacementTimeExpression(),
            false,
            startTimestamp,
            endTimestamp));
    if (null != simulatedIndent.getReturnClientRouteId()) {
      simulatedLineHaulTrips.addAll(
          generateLineHaulTrips(
              simulatedIndent,
              simulatedIndent.getReturnPlacementTimeExpression(),
              true,
              startTimestamp,
              endTimestamp));
    }
    return simulatedLineHaulTrips;
  }

  /**
   * Steps through the cron fire times from startTimestamp and creates trips for each fire before
   * the earlier of endTimestamp and the indent's expiry. The loop ends only when the util service
   * returns null or a time not before endTimestamp, so each call must advance past its input.
   */
  private List<SimulatedLineHaulTrip> generateLineHaulTrips(
              SimulatedIndent indent,
              String cronExpressionString,
              Boolean forReturnTrip,
              DateTime startTimestamp,
              DateTime endTimestamp) {
    List<SimulatedLineHaulTrip> lineHaulTrips = new LinkedList<>();
    DateTime nextValidTimestamp = startTimestamp;
    do {
      nextValidTimestamp =
          simulatorUtilService.nextValidTimestamp(cronExpressionString, nextValidTimestamp);
      // A null expiry means only endTimestamp bounds the trips. Fire times after expiry are still
      // stepped through but produce no trips.
      DateTime thresholdEndTimestamp =
          null == indent.getExpiryTimestamp()
              ? endTimestamp
              : endTimestamp.isBefore(indent.getExpiryTimestamp())
                  ? endTimestamp
                  : indent.getExpiryTimestamp();
      if (null != nextValidTimestamp && nextValidTimestamp.isBefore(thresholdEndTimestamp)) {
        lineHaulTrips.addAll(generateLineHaulTrips(indent, nextValidTimestamp, forReturnTrip));
      }
    } while (null != nextValidTimestamp && nextValidTimestamp.isBefore(endTimestamp));
    return lineHaulTrips;
  }

  private List<SimulatedLineHaulTrip> generateLineHaulTrips(
      SimulatedIndent indent, DateTime placementTimestamp, Boolean forReturnTrip) {

    List<SimulatedLineHaulTrip> lineHaulTrips = new LinkedList<>();

    List<SimulatedLineHaulTrip> existingLineHaulTrips =
        simulatedLineHaulTripRepository.findByIndentIdAndPlacementTimestampAndIsActiveIsTrue(
            indent.getId(), placementTimestamp);
    // Only trips already stored as active for the same indent and placement count, so rerunning
    // for the same indent tops up rather than duplicates. A negative or zero result creates
    // nothing.
    int newTripsRequired = indent.getNumberOfVehicles() - existingLineHaulTrips.size();
    for (int i = 0; i < newTripsRequired; i++) {
      SimulatedLineHaulTrip lineHaulTrip = new SimulatedLineHaulTrip();
      lineHaulTrip.setClientCode(indent.getClientCode());
      lineHaulTrip.setIndentId(indent.getId());
      lineHaulTrip.setVehicleType(indent.getVehicleType());
      lineHaulTrip.setPlacementTimestamp(placementTimestamp);
      lineHaulTrip.setTripStatus(TripStatus.UNPLANNED);
      // Return trips take lane and client route from the return fields. The actual route comes
      // from the loaded return client route, and is null when that route isn't attached.
      if (forReturnTrip) {
        lineHaulTrip.setLaneId(indent.getReturnLaneId());
        lineHaulTrip.setClientRouteId(indent.getReturnClientRouteId());
        lineHaulTrip.setActualRouteId(
            null != indent.getReturnClientRoute()
                ? indent.getReturnClientRoute().getRouteId().longValue()
                : null);
        lineHaulTrip.setPlacementLocation(null);
        lineHaulTrip.setDestinationLocation(null);
        // Dispatch is the next fire time of the dispatch expression from the placement time; this
        // is computed by the util service.
        lineHaulTrip.setDispatchTimestamp(
            simulatorUtilService.nextValidTimestamp(
                indent.getReturnDispatchTimeExpression(), placementTimestamp));
        lineHaulTrip.setTurnAroundTime(null);
      } else {
        lineHaulTrip.setLaneId(indent.getOneWayLaneId());

        ClientRoute clientRoute = null;
        if (null != indent.getOneWayClientRouteId()) {
          clientRoute =
              null != indent.getOneWayClientRoute()
                  ? indent.getOneWayClientRoute()
                  : clientRouteMySqlRepository.findOne(indent.getOneWayClientRouteId().intValue());
        }
        lineHaulTrip.setPlacementLocation(null);
        lineHaulTrip.setDestinationLocation(null);

        lineHaulTrip.setClientRouteId(indent.getOneWayClientRouteId());
        // One-way trips take the route id recorded on the indent directly as their actual route.
        lineHaulTrip.setActualRouteId(indent.getOneWayDortavikRouteId());
        lineHaulTrip.setDispatchTimestamp(
            simulatorUtilService.nextValidTimestamp(
                indent.getOneWayDispatchTimeExpression(), placementTimestamp));
        lineHaulTrip.setTurnAroundTime(null);
      }
      lineHaulTrips.add(lineHaulTrip);
    }
    log.info(
        "Generated {} trips : {} for indent : {}",
        lineHaulTrips.size(),
        lineHaulTrips
            .stream()
            .map(SimulatedLineHaulTrip::getPlacementTimestamp)
            .collect(Collectors.toList()),
        indent.getId());
    return lineHaulTrips;
  }

}
