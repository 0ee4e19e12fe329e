/*
 * Spring Data repository giving LhtCmsRelationAudit rows CRUD and paging by their Long id.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.LhtCmsRelationAudit;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LhtCmsRelationAuditRepository extends JpaRepository<LhtCmsRelationAudit, Long> {
}
