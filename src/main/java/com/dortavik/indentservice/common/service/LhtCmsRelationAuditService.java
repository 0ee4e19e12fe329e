/*
 * Contract for persisting an LhtCmsRelationAudit and getting back the saved instance.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.model.LhtCmsRelationAudit;

public interface LhtCmsRelationAuditService {
  LhtCmsRelationAudit save(LhtCmsRelationAudit lhtCmsRelationAudit);
}
