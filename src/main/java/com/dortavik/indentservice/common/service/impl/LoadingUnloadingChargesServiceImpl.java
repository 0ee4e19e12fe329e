/*
 * Thin service over the charges repository: it saves a batch of charge rows and returns them, and
 * it reads the charges of one trip.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.model.LoadingUnloadingCharges;
import com.dortavik.indentservice.common.repository.LoadingUnloadingChargesRepository;
import com.dortavik.indentservice.common.service.LoadingUnloadingChargesService;

import java.math.BigInteger;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoadingUnloadingChargesServiceImpl implements LoadingUnloadingChargesService {

  @Autowired
  private LoadingUnloadingChargesRepository loadingUnloadingChargesRepository;

  @Override
  public List<LoadingUnloadingCharges> save(List<LoadingUnloadingCharges> loadingUnloadingCharges) {
    return loadingUnloadingChargesRepository.save(loadingUnloadingCharges);
  }

  @Override
  public List<LoadingUnloadingCharges> getByIndentTripId(BigInteger indentTripId) {
    // Rows whose active flag is false are left out, so deactivating a row hides it here without
    // deleting it.
    return loadingUnloadingChargesRepository.findByIndentTripIdAndIsActiveIsTrue(indentTripId);
  }
}
