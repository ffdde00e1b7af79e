<%@ page contentType="text/html; charset=utf-8" %><%-- 메인: 로그인 상자, 알림/업데이트, 순위 --%>
<html><body>
<iframe src="/member/HomeAction.sme?method=get_login" width="100%" height="200"></iframe>
<iframe src="/member/HomeAction.sme?method=get_news" width="100%" height="200"></iframe>
<iframe src="/member/HomeAction.sme?method=get_ranking" width="100%" height="200"></iframe>
</body></html>
