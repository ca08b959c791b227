/*
 * Serializable resource type with no fields, used only as a type.
 */
package com.garvalio.fresource.sdk.client.api.domain;

import java.io.Serializable;

/**
 * 资源（CAC 返回的资源节点，SDK 只把它作为类型使用）
 */
public class FResource implements Serializable {
    private static final long serialVersionUID = 1L;
}
