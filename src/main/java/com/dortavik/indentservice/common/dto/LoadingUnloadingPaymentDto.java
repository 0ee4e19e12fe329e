package com.dortavik.indentservice.common.dto;

public class LoadingUnloadingPaymentDto {
}
