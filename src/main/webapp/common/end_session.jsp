<%@ page contentType="text/html; charset=utf-8" %><html><body>
<p class="result">로그인 정보가 없습니다. 다시 로그인 하세요.</p>
<script>alert("로그인 정보가 없습니다. 다시 로그인 하세요."); top.location.href = "/";</script>
</body></html>
