/*
 * Spring service that fulfils LhtCmsRelationAuditService by passing each save directly to the
 * injected repository.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.model.LhtCmsRelationAudit;
import com.dortavik.indentservice.common.repository.LhtCmsRelationAuditRepository;
import com.dortavik.indentservice.common.service.LhtCmsRelationAuditService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LhtCmsRelationAuditServiceImpl implements LhtCmsRelationAuditService {

  @Autowired
  private LhtCmsRelationAuditRepository lhtCmsRelationAuditRepository;

  @Override
  public LhtCmsRelationAudit save(LhtCmsRelationAudit lhtCmsRelationAudit) {
    // Use the returned object: for an entity that already has an id the repository merges and may
    // return another instance.
    return lhtCmsRelationAuditRepository.save(lhtCmsRelationAudit);
  }
}
