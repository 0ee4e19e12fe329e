/*
 * Spring Data JPA repository for City keyed by Long, with only the inherited operations.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.City;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CityRepository extends JpaRepository<City, Long> {
}
