/*
 * Allocates supply to demand with Vogel's approximation method and returns a quantity for each
 * chosen route, keyed "origin-destination". runVamMethod first balances the totals with a
 * zero-cost dummy line. It then builds a cost matrix and its transpose. After that it repeatedly
 * picks the open line with the largest penalty, using penalty and isBetter, and fills that line's
 * cheapest open cell until all supply and demand are placed.
 */
package com.dortavik.indentservice.common.service.vam.impl;

import com.dortavik.indentservice.common.service.vam.VamService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class VamServiceImpl implements VamService {

  private static final String DUMMY = "dummy";

  @Override
  public Map<String, Integer> runVamMethod(Map<String, Integer> demandMap,
                                           Map<String, Integer> supplyMap,
                                           Map<String, Double> costMap) {
    // Index i in origins pairs with index i in supplies because a map's keySet and values iterate
    // in the same order; the same holds for destinations and demands.
    List<String> origins = new ArrayList<>(supplyMap.keySet());
    List<Integer> supplies = new ArrayList<>(supplyMap.values());
    List<String> destinations = new ArrayList<>(demandMap.keySet());
    List<Integer> demands = new ArrayList<>(demandMap.values());
    int totalSupply = supplies.stream().mapToInt(Integer::intValue).sum();
    int totalDemand = demands.stream().mapToInt(Integer::intValue).sum();
    // Balancing keeps remaining supply equal to remaining demand, so an open row always has an
    // open column; e.g. supplies 30 and 20 against demand 40 add a dummy destination needing 10.
    if (totalSupply > totalDemand) {
      destinations.add(DUMMY);
      demands.add(totalSupply - totalDemand);
    } else if (totalDemand > totalSupply) {
      origins.add(DUMMY);
      supplies.add(totalDemand - totalSupply);
    }

    int rows = origins.size();
    int columns = destinations.size();
    int[] supplyLeft = supplies.stream().mapToInt(Integer::intValue).toArray();
    int[] demandLeft = demands.stream().mapToInt(Integer::intValue).toArray();
    double[][] cost = new double[rows][columns];
    // The transposed copy lets penalty scan a column as one array, masked by supplyLeft.
    double[][] costByColumn = new double[columns][rows];
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        String origin = origins.get(i);
        String destination = destinations.get(j);
        // Dummy cells cost zero; every real pair must be present in costMap under the key
        // "origin-destination".
        cost[i][j] = DUMMY.equals(origin) || DUMMY.equals(destination)
            ? 0D : costMap.get(origin + "-" + destination);
        costByColumn[j][i] = cost[i][j];
      }
    }

    Map<String, Integer> resultMap = new HashMap<>();
    while (true) {
      // the open line with the largest penalty, ties going to the cheaper line
      int bestRow = -1;
      int bestColumn = -1;
      // A sentinel penalty of -1 loses to any non-negative penalty; the strict comparison in
      // isBetter keeps the earliest line on full ties, with rows checked before columns.
      double[] best = {-1, 0};
      for (int i = 0; i < rows; i++) {
        double[] candidate = penalty(cost[i], demandLeft);
        if (supplyLeft[i] > 0 && isBetter(candidate, best)) {
          best = candidate;
          bestRow = i;
          bestColumn = -1;
        }
      }
      for (int j = 0; j < columns; j++) {
        double[] candidate = penalty(costByColumn[j], supplyLeft);
        if (demandLeft[j] > 0 && isBetter(candidate, best)) {
          best = candidate;
          bestRow = -1;
          bestColumn = j;
        }
      }
      // With no open line left, all supply and demand have been placed.
      if (bestRow < 0 && bestColumn < 0) {
        return resultMap;
      }

      // the cheapest open cell of that line
      int row = bestRow;
      int column = bestColumn;
      // Strict less-than keeps the lowest index among equally cheap open cells.
      if (bestRow >= 0) {
        for (int j = 0; j < columns; j++) {
          if (demandLeft[j] > 0 && (column < 0 || cost[row][j] < cost[row][column])) {
            column = j;
          }
        }
      } else {
        for (int i = 0; i < rows; i++) {
          if (supplyLeft[i] > 0 && (row < 0 || cost[i][column] < cost[row][column])) {
            row = i;
          }
        }
      }

      // Both lines are open, so quantity is positive and at least one of them closes, which bounds
      // the loop by rows plus columns iterations; allocations to the dummy line also appear in the
      // result, e.g. "A-dummy".
      int quantity = Math.min(supplyLeft[row], demandLeft[column]);
      supplyLeft[row] -= quantity;
      demandLeft[column] -= quantity;
      resultMap.put(origins.get(row) + "-" + destinations.get(column), quantity);
    }
  }

  /**
   * A higher penalty wins; on an equal penalty, the line with the lower cheapest cost wins.
   */
  private static boolean isBetter(double[] penalty, double[] best) {
    return penalty[0] > best[0] || (penalty[0] == best[0] && penalty[1] < best[1]);
  }

  /**
   * Returns {penalty, lowest open cost} and skips cells whose opposite line is used up; costs {4,
   * 7, 2}, all open, give {2, 2}, and a single open cost of 7 gives {7, 7}.
   */
  private static double[] penalty(double[] costs, int[] left) {
    double first = Double.MAX_VALUE;
    double second = Double.MAX_VALUE;
    for (int k = 0; k < costs.length; k++) {
      if (left[k] == 0) {
        continue;
      }
      if (costs[k] < first) {
        second = first;
        first = costs[k];
      } else if (costs[k] < second) {
        second = costs[k];
      }
    }
    return new double[] {second == Double.MAX_VALUE ? first : second - first, first};
  }
}
