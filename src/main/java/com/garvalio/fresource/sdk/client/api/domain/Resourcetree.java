/*
 * Serializable bean holding a resource tree node's name and its slash-separated name path, such as
 * 导出 with the path 系统管理/用户管理/导出.
 */
package com.garvalio.fresource.sdk.client.api.domain;

import java.io.Serializable;

/**
 * 资源树节点：名称和名称路径
 */
public class Resourcetree implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String namePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePath() {
        return namePath;
    }

    public void setNamePath(String namePath) {
        this.namePath = namePath;
    }
}
