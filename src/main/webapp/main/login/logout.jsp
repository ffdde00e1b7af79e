<%@ page contentType="text/html; charset=utf-8" %><%-- 로그인 안 한 사용자의 로그인 상자 --%>
<html><body>
<form method="post" action="/common/LoginAction.sme" target="_top">
<select name="user_type"><option value="">회원</option><option value="S">학생</option><option value="A">학원</option><option value="T">강사</option></select>
<input name="user_id" placeholder="아이디"> <input type="password" name="passwd" placeholder="비밀번호"> <button>로그인</button>
</form>
<form method="post" action="/member/LoginAction.sme" target="_top">
<select name="user_type"><option value="M">관리자</option><option value="TT">첨삭/전화 강사</option><option value="R">재택 근무</option></select>
<input name="user_id" placeholder="아이디"> <input type="password" name="passwd" placeholder="비밀번호"> <button>로그인</button>
</form>
<form method="post" action="/member/LoginAction_Demo.sme" target="_top">
시연 학원 <input name="user_id" placeholder="아이디"> <input type="password" name="passwd" placeholder="비밀번호"> <button>로그인</button>
</form>
</body></html>
