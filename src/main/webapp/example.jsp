<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fr" uri="http://www.garvalio.com/fresource/tags" %>
<html>
<body>
<p>当前用户：<fr:principal property="realName"/></p>
<fr:hasAnyPermission name="user_add,user_del"><p>[用户管理按钮] 新增/删除用户</p></fr:hasAnyPermission>
<fr:hasAnyRole name="admin"><p>[管理员专区] 仅管理员可见</p></fr:hasAnyRole>
</body>
</html>
