<%@ page contentType="text/html; charset=utf-8" %><%-- 교육과정(계열사) 개인정보 제공 동의 --%>
<html><body>
<form method="post" action="/member/MemberInfoAction.sme">
<input type="hidden" name="method" value="share_info_agree">
<p>개인 정보 제공에 동의합니다.</p><button>동의</button>
</form>
</body></html>
