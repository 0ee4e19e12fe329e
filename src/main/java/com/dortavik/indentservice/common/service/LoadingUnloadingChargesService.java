/*
 * Declares saving a list of loading and unloading charges and reading back those linked to one
 * indent trip id.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.model.LoadingUnloadingCharges;

import java.math.BigInteger;
import java.util.List;

public interface LoadingUnloadingChargesService {

  List<LoadingUnloadingCharges> save(List<LoadingUnloadingCharges> loadingUnloadingCharges);

  List<LoadingUnloadingCharges> getByIndentTripId(BigInteger indentTripId);
}
