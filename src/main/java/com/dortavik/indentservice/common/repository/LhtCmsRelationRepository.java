/*
 * Spring Data repository giving LhtCmsRelation rows CRUD and paging by Long id.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.LhtCmsRelation;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LhtCmsRelationRepository extends JpaRepository<LhtCmsRelation, Long> {}
