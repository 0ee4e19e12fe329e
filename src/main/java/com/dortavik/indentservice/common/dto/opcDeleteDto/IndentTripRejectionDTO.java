/*
 * Lists the vehicle planning ids, BigInteger like IndentTrip's vehiclePlanningId, that a rejection
 * request covers.
 */
package com.dortavik.indentservice.common.dto.opcDeleteDto;

import java.math.BigInteger;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class IndentTripRejectionDTO {
    private List<BigInteger> vehiclePlanningIdList;
}
