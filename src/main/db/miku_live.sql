-- Bundled catalogue database miku_live.db, read by com.taltato.api.data.DBService.
-- DBService.init copies assets/miku_live/miku_live.zip (holding miku_live.db at its root) when
-- no database exists yet. Rebuild the zip with make_db.sh after editing this file.
-- Column names keep the exact casing DBService looks up: SQLite names an unaliased result
-- column after its declared name, and Android's cursor lookup is case-sensitive.

-- User grades. Users carry the uuid as their grade; here uuid = typeCode.
-- typeCode also names the grade icon assets/miku_live/grade/<typeCode>.png.
-- levelOrder >= 3 shows a welcome line in the room; showOrder sorts the user list.
CREATE TABLE AccountType (
	uuid TEXT PRIMARY KEY NOT NULL,
	typeCode TEXT NOT NULL,
	typeName TEXT NOT NULL,
	typeDesc TEXT,
	typeIco TEXT,
	levelOrder INTEGER NOT NULL DEFAULT 0,
	showOrder INTEGER NOT NULL DEFAULT 99
);
INSERT INTO AccountType VALUES ('temp_tourist', 'temp_tourist', '游客', 'Guest without an account', 'temp_tourist.png', 0, 90);
INSERT INTO AccountType VALUES ('member_tourist', 'member_tourist', '会员', 'Registered member', 'member_tourist.png', 1, 80);
INSERT INTO AccountType VALUES ('vip_member', 'vip_member', 'VIP', 'VIP member', 'vip_member.png', 2, 70);
INSERT INTO AccountType VALUES ('vip_gold', 'vip_gold', '金钻', 'Gold VIP member', 'vip_gold.png', 3, 60);
INSERT INTO AccountType VALUES ('room_admin', 'room_admin', '管理', 'Room manager', 'room_admin.png', 4, 20);
INSERT INTO AccountType VALUES ('anchor', 'anchor', '主播', 'Host of a room', 'anchor.png', 5, 10);

-- Gift tabs: children of the row with goodsTypeCode 'gifts', except goodsTypeCode '10'.
CREATE TABLE GoodsTypeInfo (
	uuid TEXT PRIMARY KEY NOT NULL,
	goodsTypeCode TEXT NOT NULL,
	goodsTypename TEXT NOT NULL,
	goodsTypeDesc TEXT,
	parentuuid TEXT NOT NULL DEFAULT '-1'
);
INSERT INTO GoodsTypeInfo VALUES ('gifts', 'gifts', '礼物', 'All gifts', '-1');
INSERT INTO GoodsTypeInfo VALUES ('gift_hot', '1', '热门', 'Everyday gifts', 'gifts');
INSERT INTO GoodsTypeInfo VALUES ('gift_luxury', '2', '豪华', 'Big gifts', 'gifts');
INSERT INTO GoodsTypeInfo VALUES ('gift_hidden', '10', '隐藏', 'Not shown on mobile', 'gifts');

-- Gifts. goodsCode is the gift id sent through the room server. Images are fetched from
-- <site>/img/GoodsInfo/<mobileGoodsDispayPhoto>. isBigGift '1' puts the message in the marquee.
CREATE TABLE GoodsInfo (
	goodsCode TEXT PRIMARY KEY NOT NULL,
	goodsName TEXT NOT NULL,
	goodsDispayPhoto TEXT NOT NULL,
	mobileGoodsDispayPhoto TEXT NOT NULL,
	mobileGoodsSendPhoto TEXT NOT NULL,
	goodsUnit TEXT NOT NULL DEFAULT '个',
	isBigGift TEXT NOT NULL DEFAULT '0',
	goodsTypeuuid TEXT NOT NULL,
	isMobile TEXT NOT NULL DEFAULT '1'
);
INSERT INTO GoodsInfo VALUES ('1', '鲜花', 'gift_1.gif', 'gift_1.png', 'gift_1_send.png', '朵', '0', 'gift_hot', '1');
INSERT INTO GoodsInfo VALUES ('2', '掌声', 'gift_2.gif', 'gift_2.png', 'gift_2_send.png', '次', '0', 'gift_hot', '1');
INSERT INTO GoodsInfo VALUES ('5', '棒棒糖', 'gift_5.gif', 'gift_5.png', 'gift_5_send.png', '个', '0', 'gift_hot', '1');
INSERT INTO GoodsInfo VALUES ('11', '香吻', 'gift_11.gif', 'gift_11.png', 'gift_11_send.png', '个', '0', 'gift_hot', '1');
INSERT INTO GoodsInfo VALUES ('17', '跑车', 'gift_17.gif', 'gift_17.png', 'gift_17_send.png', '辆', '1', 'gift_luxury', '1');
INSERT INTO GoodsInfo VALUES ('31', '游艇', 'gift_31.gif', 'gift_31.png', 'gift_31_send.png', '艘', '1', 'gift_luxury', '1');

-- Prices: consumptionGoosCount*consumptionGoosRait/100. Gifts need an active rule whose
-- transactionTypeuuid starts with 'harvest_gifts_'; VIP prices use 'buy_site_alipay_vip'
-- with ruelType '1', looked up by transactionGoodsuuid (vip_one_year, vip_all_year).
CREATE TABLE TransactionRule (
	uuid TEXT PRIMARY KEY NOT NULL,
	transactionTypeuuid TEXT NOT NULL,
	transactionGoodsuuid TEXT NOT NULL,
	consumptionGoosCount INTEGER NOT NULL,
	consumptionGoosRait INTEGER NOT NULL DEFAULT 100,
	ruelType TEXT NOT NULL DEFAULT '0',
	status TEXT NOT NULL DEFAULT '1'
);
INSERT INTO TransactionRule VALUES ('rule_gift_1', 'harvest_gifts_1', '1', 1, 100, '0', '1');
INSERT INTO TransactionRule VALUES ('rule_gift_2', 'harvest_gifts_2', '2', 2, 100, '0', '1');
INSERT INTO TransactionRule VALUES ('rule_gift_5', 'harvest_gifts_5', '5', 5, 100, '0', '1');
INSERT INTO TransactionRule VALUES ('rule_gift_11', 'harvest_gifts_11', '11', 10, 100, '0', '1');
INSERT INTO TransactionRule VALUES ('rule_gift_17', 'harvest_gifts_17', '17', 1000, 100, '0', '1');
INSERT INTO TransactionRule VALUES ('rule_gift_31', 'harvest_gifts_31', '31', 5000, 100, '0', '1');
INSERT INTO TransactionRule VALUES ('rule_vip_one', 'buy_site_alipay_vip', 'vip_one_year', 100, 100, '1', '1');
INSERT INTO TransactionRule VALUES ('rule_vip_all', 'buy_site_alipay_vip', 'vip_all_year', 300, 100, '1', '1');

-- Face tabs (parentuuid '-1'), ordered by faceTypeOrder. 'general' faces are free; faces of
-- other types are locked for the member_tourist grade.
CREATE TABLE FacePhotoType (
	uuid TEXT PRIMARY KEY NOT NULL,
	faceTypeCode TEXT NOT NULL,
	faceTypeName TEXT NOT NULL,
	parentuuid TEXT NOT NULL DEFAULT '-1',
	faceTypeOrder INTEGER NOT NULL DEFAULT 0
);
INSERT INTO FacePhotoType VALUES ('face_general', 'general', '默认表情', '-1', 1);
INSERT INTO FacePhotoType VALUES ('face_vip', 'vip', 'VIP表情', '-1', 2);

-- Faces. faceText is what a message carries (matches /[a-zA-Z0-9]+/, unique); it is shown
-- as /faceName/ when the image is missing, so names keep the length of the code.
-- Mobile images are fetched from <site>/img/FacePhotoInfo/<mobileFaceImage>.
CREATE TABLE FacePhotoInfo (
	faceCode TEXT PRIMARY KEY NOT NULL,
	faceName TEXT NOT NULL,
	faceText TEXT NOT NULL UNIQUE,
	faceImage TEXT NOT NULL,
	mobileFaceImage TEXT NOT NULL,
	faceTypeuuid TEXT NOT NULL,
	isMobile TEXT NOT NULL DEFAULT '1'
);
INSERT INTO FacePhotoInfo VALUES ('wx', '微笑', '/wx/', 'wx.gif', 'wx.png', 'face_general', '1');
INSERT INTO FacePhotoInfo VALUES ('dx', '大笑', '/dx/', 'dx.gif', 'dx.png', 'face_general', '1');
INSERT INTO FacePhotoInfo VALUES ('ku', '大哭', '/ku/', 'ku.gif', 'ku.png', 'face_general', '1');
INSERT INTO FacePhotoInfo VALUES ('se', '色色', '/se/', 'se.gif', 'se.png', 'face_general', '1');
INSERT INTO FacePhotoInfo VALUES ('zj', '再见', '/zj/', 'zj.gif', 'zj.png', 'face_general', '1');
INSERT INTO FacePhotoInfo VALUES ('v1', '酷炫', '/v1/', 'v1.gif', 'v1.png', 'face_vip', '1');
INSERT INTO FacePhotoInfo VALUES ('v2', '飞吻', '/v2/', 'v2.gif', 'v2.png', 'face_vip', '1');

-- Daily check-in rewards (coins). The client asks for configTime = <days already signed> + 1,
-- so day 1..7 are 1, 2, 3, ..., 7.
CREATE TABLE RegisterConfig (
	registerConfiguuid TEXT PRIMARY KEY NOT NULL,
	configTime INTEGER NOT NULL,
	configGoods TEXT NOT NULL,
	goodsCount TEXT NOT NULL,
	taskSystem TEXT NOT NULL DEFAULT '5',
	configStaus TEXT NOT NULL DEFAULT '1'
);
INSERT INTO RegisterConfig VALUES ('reg_day1', 1, 'kubi', '5', '5', '1');
INSERT INTO RegisterConfig VALUES ('reg_day2', 2, 'kubi', '10', '5', '1');
INSERT INTO RegisterConfig VALUES ('reg_day3', 3, 'kubi', '15', '5', '1');
INSERT INTO RegisterConfig VALUES ('reg_day4', 4, 'kubi', '20', '5', '1');
INSERT INTO RegisterConfig VALUES ('reg_day5', 5, 'kubi', '25', '5', '1');
INSERT INTO RegisterConfig VALUES ('reg_day6', 6, 'kubi', '30', '5', '1');
INSERT INTO RegisterConfig VALUES ('reg_day7', 7, 'kubi', '50', '5', '1');
