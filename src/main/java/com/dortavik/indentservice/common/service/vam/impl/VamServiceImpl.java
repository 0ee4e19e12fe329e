package com.dortavik.indentservice.common.service.vam.impl;

import com.dortavik.indentservice.common.service.vam.VamService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.springframework.stereotype.Service;

/**
 * Solves the transportation problem with Vogel's approximation method.
 *
 * <p>Origins are the keys of the supply map, destinations the keys of the demand map, and the
 * cost of sending one vehicle from an origin to a destination is the cost map's value under
 * "origin-destination". When total supply and total demand differ, a dummy destination (or
 * origin) named "dummy" takes up the difference at zero cost. The result gives, under
 * "origin-destination", the number of vehicles allocated to each cell that receives any.
 */
@Service
public class VamServiceImpl implements VamService {

  private static final String KEY_SEPARATOR = "-";

  private static final String DUMMY = "dummy";

  @Override
  public Map<String, Integer> runVamMethod(Map<String, Integer> demandMap,
                                           Map<String, Integer> supplyMap,
                                           Map<String, Double> costMap) {

    Map<String, Integer> resultMap = new HashMap<>();

    List<String> origins = new ArrayList<>();
    List<Integer> supplies = new ArrayList<>();
    int totalSupply = 0;
    if (null != supplyMap) {
      for (String origin : new TreeSet<>(supplyMap.keySet())) {
        int supply = positive(supplyMap.get(origin));
        origins.add(origin);
        supplies.add(supply);
        totalSupply += supply;
      }
    }

    List<String> destinations = new ArrayList<>();
    List<Integer> demands = new ArrayList<>();
    int totalDemand = 0;
    if (null != demandMap) {
      for (String destination : new TreeSet<>(demandMap.keySet())) {
        int demand = positive(demandMap.get(destination));
        destinations.add(destination);
        demands.add(demand);
        totalDemand += demand;
      }
    }

    if (totalSupply == 0 || totalDemand == 0) {
      return resultMap;
    }

    if (totalSupply > totalDemand) {
      destinations.add(DUMMY);
      demands.add(totalSupply - totalDemand);
    } else if (totalDemand > totalSupply) {
      origins.add(DUMMY);
      supplies.add(totalDemand - totalSupply);
    }

    int rows = origins.size();
    int columns = destinations.size();

    double[][] cost = new double[rows][columns];
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        cost[i][j] = cost(origins.get(i), destinations.get(j), costMap);
      }
    }

    int[] supplyLeft = new int[rows];
    boolean[] rowDone = new boolean[rows];
    for (int i = 0; i < rows; i++) {
      supplyLeft[i] = supplies.get(i);
      rowDone[i] = supplyLeft[i] == 0;
    }

    int[] demandLeft = new int[columns];
    boolean[] columnDone = new boolean[columns];
    for (int j = 0; j < columns; j++) {
      demandLeft[j] = demands.get(j);
      columnDone[j] = demandLeft[j] == 0;
    }

    while (true) {

      // penalty of a line = difference between its two smallest costs over the open lines
      int bestRow = -1;
      int bestColumn = -1;
      double bestPenalty = -1;
      double bestMinCost = 0;

      for (int i = 0; i < rows; i++) {
        if (rowDone[i]) {
          continue;
        }
        double[] smallest = twoSmallest(cost[i], columnDone);
        if (Double.isNaN(smallest[0])) {
          continue;
        }
        double penalty = Double.isNaN(smallest[1]) ? smallest[0] : smallest[1] - smallest[0];
        if (penalty > bestPenalty || (penalty == bestPenalty && smallest[0] < bestMinCost)) {
          bestPenalty = penalty;
          bestMinCost = smallest[0];
          bestRow = i;
          bestColumn = -1;
        }
      }

      for (int j = 0; j < columns; j++) {
        if (columnDone[j]) {
          continue;
        }
        double[] column = new double[rows];
        for (int i = 0; i < rows; i++) {
          column[i] = cost[i][j];
        }
        double[] smallest = twoSmallest(column, rowDone);
        if (Double.isNaN(smallest[0])) {
          continue;
        }
        double penalty = Double.isNaN(smallest[1]) ? smallest[0] : smallest[1] - smallest[0];
        if (penalty > bestPenalty || (penalty == bestPenalty && smallest[0] < bestMinCost)) {
          bestPenalty = penalty;
          bestMinCost = smallest[0];
          bestRow = -1;
          bestColumn = j;
        }
      }

      if (bestRow < 0 && bestColumn < 0) {
        break;
      }

      // the cheapest open cell of the chosen line
      int row = bestRow;
      int column = bestColumn;
      if (bestRow >= 0) {
        for (int j = 0; j < columns; j++) {
          if (!columnDone[j] && (column < 0 || cost[row][j] < cost[row][column])) {
            column = j;
          }
        }
      } else {
        for (int i = 0; i < rows; i++) {
          if (!rowDone[i] && (row < 0 || cost[i][column] < cost[row][column])) {
            row = i;
          }
        }
      }

      int quantity = Math.min(supplyLeft[row], demandLeft[column]);
      supplyLeft[row] -= quantity;
      demandLeft[column] -= quantity;

      if (quantity > 0) {
        String key = origins.get(row) + KEY_SEPARATOR + destinations.get(column);
        resultMap.merge(key, quantity, Integer::sum);
      }

      if (supplyLeft[row] == 0) {
        rowDone[row] = true;
      }
      if (demandLeft[column] == 0) {
        columnDone[column] = true;
      }
    }

    return resultMap;
  }

  private static int positive(Integer value) {
    return (null == value || value < 0) ? 0 : value;
  }

  /**
   * Cost of one unit from origin to destination. Cells of the dummy line cost nothing; a pair
   * missing from the cost map is treated as a route too expensive to use.
   */
  private static double cost(String origin, String destination, Map<String, Double> costMap) {
    if (DUMMY.equals(origin) || DUMMY.equals(destination)) {
      return 0D;
    }
    Double cost = null == costMap ? null : costMap.get(origin + KEY_SEPARATOR + destination);
    return null == cost ? Double.MAX_VALUE / 4 : cost;
  }

  /**
   * The smallest and second smallest values among the positions not marked done; NaN where
   * there is no such value.
   */
  private static double[] twoSmallest(double[] values, boolean[] done) {
    double first = Double.NaN;
    double second = Double.NaN;
    for (int k = 0; k < values.length; k++) {
      if (done[k]) {
        continue;
      }
      double value = values[k];
      if (Double.isNaN(first) || value < first) {
        second = first;
        first = value;
      } else if (Double.isNaN(second) || value < second) {
        second = value;
      }
    }
    return new double[] {first, second};
  }
}
