-- 게시판 DB (dbname.mysql -> MariaDB sm_board): member.HomeAction 과 b2c.sql.B2cProgress 가 읽는 표. .ci/mariadb 가 읽는다.
CREATE TABLE IF NOT EXISTS sns_board_mst (
	rawid INT PRIMARY KEY,
	board_name VARCHAR(200),
	academy_rawid INT,
	sns_service_cd VARCHAR(10)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sns_board_trx (
	rawid INT PRIMARY KEY,
	sns_board_rawid INT,
	user_id VARCHAR(50),
	user_name VARCHAR(100),
	title VARCHAR(500),
	content TEXT,
	file_host VARCHAR(200),
	file_name VARCHAR(200),
	file_path VARCHAR(500),
	file_size INT,
	read_count INT,
	category_name VARCHAR(100),
	status_name VARCHAR(50),
	secret_yn VARCHAR(1),
	content_priority VARCHAR(10),
	content_auth VARCHAR(10),
	content_link VARCHAR(500),
	comment_yn VARCHAR(1),
	create_dt DATETIME,
	update_dt DATETIME,
	tag1 VARCHAR(50)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS msg_board_trx (
	rawid INT PRIMARY KEY,
	receiver_id VARCHAR(50),
	read_yn VARCHAR(1),
	del_yn VARCHAR(1)
) DEFAULT CHARSET = utf8mb4;
