package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.model.LoadingUnloadingCharges;
import com.dortavik.indentservice.common.repository.LoadingUnloadingChargesRepository;
import com.dortavik.indentservice.common.service.LoadingUnloadingChargesService;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoadingUnloadingChargesServiceImpl implements LoadingUnloadingChargesService {

  @Autowired
  private LoadingUnloadingChargesRepository loadingUnloadingChargesRepository;

  /** Stores the rows (new or changed) and returns them as stored; never null. */
  @Override
  public List<LoadingUnloadingCharges> save(List<LoadingUnloadingCharges> loadingUnloadingCharges) {
    if (null == loadingUnloadingCharges || loadingUnloadingCharges.isEmpty()) {
      return new ArrayList<>();
    }
    return loadingUnloadingChargesRepository.save(loadingUnloadingCharges);
  }

  /** The active rows of the indent trip; an empty list when there are none. */
  @Override
  public List<LoadingUnloadingCharges> getByIndentTripId(BigInteger vehiclePlanningId) {
    if (null == vehiclePlanningId) {
      return new ArrayList<>();
    }
    List<LoadingUnloadingCharges> loadingUnloadingCharges =
        loadingUnloadingChargesRepository.findByIndentTripIdAndIsActiveIsTrue(vehiclePlanningId);
    return null == loadingUnloadingCharges ? new ArrayList<>() : loadingUnloadingCharges;
  }
}
