package com.valrara.commons.enums.customfields;

public enum OrderCFsEnum {
    ORDER_REF_ID,
}
