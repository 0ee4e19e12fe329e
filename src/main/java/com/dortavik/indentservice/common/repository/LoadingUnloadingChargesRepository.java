/*
 * JPA access to LoadingUnloadingCharges rows, with a finder that returns only the active charge
 * rows of one indent trip.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.LoadingUnloadingCharges;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LoadingUnloadingChargesRepository
    extends JpaRepository<LoadingUnloadingCharges, Long> {

  List<LoadingUnloadingCharges> findByIndentTripIdAndIsActiveIsTrue(BigInteger indentTripId);
}
