package com.soltetor.core.model;

/**
 * @description 检索任务记录表model
 */
public class IndexRecord extends BaseModel<IndexRecord, Long> {
}
