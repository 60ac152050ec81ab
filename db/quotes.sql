-- Shipped SQLite database (res raw/quotes): sqlite3 target/res/raw/quotes < db/quotes.sql
-- Sample data: invented poets and verses. user_version matches DatabaseProvider.DATABASE_VERSION.
PRAGMA user_version = 1;
PRAGMA foreign_keys = ON;
BEGIN;
DROP TABLE IF EXISTS poem; DROP TABLE IF EXISTS smart; DROP TABLE IF EXISTS groups;
DROP TABLE IF EXISTS author; DROP TABLE IF EXISTS category; DROP TABLE IF EXISTS version;
DROP TABLE IF EXISTS android_metadata;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE category (_id INTEGER PRIMARY KEY NOT NULL, name TEXT, smart INTEGER DEFAULT 0, serial INTEGER DEFAULT 0);
CREATE TABLE author (_id INTEGER PRIMARY KEY NOT NULL, name TEXT, date TEXT, description TEXT, full_name TEXT);
CREATE TABLE groups (_id INTEGER PRIMARY KEY NOT NULL, author_id INTEGER, category_id INTEGER,
  user_rating INTEGER DEFAULT 0, likes INTEGER DEFAULT 0, dislikes INTEGER DEFAULT 0, buff_rating INTEGER DEFAULT 0,
  use_order INTEGER DEFAULT 0, use_count INTEGER DEFAULT 0, bookmark INTEGER DEFAULT 0, description TEXT, title TEXT,
  FOREIGN KEY(author_id) REFERENCES author(_id), FOREIGN KEY(category_id) REFERENCES category(_id));
-- phrase2 is '' (not NULL) for one-phrase poems; search = phrase1 || ' ' || phrase2 without
-- diacritics (U+064B..U+0652, U+0670) and kashida (U+0640), trimmed.
CREATE TABLE poem (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, group_id INTEGER, phrase1 TEXT, phrase2 TEXT,
  words TEXT, search TEXT, FOREIGN KEY(group_id) REFERENCES groups(_id));
-- type: occasion "y;m;d;days" (month 0-11), location "lat;lon;metres", weather "type:cond=value;..."
CREATE TABLE smart (_id INTEGER PRIMARY KEY NOT NULL, data TEXT, type TEXT, category_id INTEGER, event TEXT,
  FOREIGN KEY(category_id) REFERENCES category(_id));
CREATE TABLE version (_id INTEGER PRIMARY KEY NOT NULL, version INTEGER);

INSERT INTO category (_id, name, smart, serial) VALUES
(1, 'حكمة', 0, 3),
(2, 'غزل', 0, 1),
(3, 'فخر', 0, 5),
(4, 'رثاء', 0, 2),
(5, 'وصف', 0, 4),
(6, 'مناسبات', 1, 6);

INSERT INTO author (_id, name, date, description, full_name) VALUES
(1, 'ابن الغيم', 'ت ٤٣٠ هـ', 'شاعر من أهل الساحل، عُرف بالحكمة ووصف المطر.', 'أبو القاسم عبد الله بن سعيد'),
(2, 'ريحانة العامرية', 'القرن الخامس الهجري', 'شاعرة من البادية، لها غزل رقيق وأقوال قصيرة.', 'ريحانة بنت سالم العامرية'),
(3, 'سهل الوادي', 'ت ٦٠١ هـ', 'فارس وشاعر، أكثر شعره في الفخر والعتاب.', 'سهل بن مرار الوادي'),
(4, 'نديم البحر', NULL, NULL, NULL);

INSERT INTO groups (_id, author_id, category_id, likes, dislikes, description, title) VALUES
(1, 1, 1, 12, 2, 'في الصبر على الشدائد', 'صبر الليالي'),
(2, 2, 2, 20, 1, 'في الشوق إلى الغائب', 'طَيْفُ الْحَبِيبِ'),
(3, 3, 3, 7, 3, NULL, 'خيل الصباح'),
(4, 4, 4, 5, 0, NULL, 'دمعة الفراق'),
(5, 1, 5, 9, 4, 'وصف غيث بعد جفاف', 'مطر الخريف'),
(6, 2, 1, 15, 2, NULL, 'أقوال في الإصغاء'),
(7, 3, 1, 3, 70, NULL, 'عتاب الزمان'),
(8, 4, 2, 4, 1, NULL, 'رسالة'),
(9, 1, 3, 6, 2, 'في الكرم وإكرام الغريب', 'أهل الجود'),
(10, 2, 5, 8, 0, NULL, 'ليل المدينة'),
(11, 3, 6, 2, 0, 'تهنئة', 'العام الجديد'),
(12, 4, 6, 1, 1, NULL, 'نسيم الربيع');

INSERT INTO poem (_id, group_id, phrase1, phrase2, words, search) VALUES
(1, 1, 'إِذَا ضَاقَتِ الأَيَّامُ فَاصْبِرْ لِصَرْفِهَا', 'فَبَعْدَ الدُّجَى لِلنَّاظِرِينَ صَبَاحُ', 'الدُّجَى: الظَّلَامُ', 'إذا ضاقت الأيام فاصبر لصرفها فبعد الدجى للناظرين صباح'),
(2, 1, 'وَمَا الْمَرْءُ إِلَّا مَا تُرِيهِ فِعَالُهُ', 'وَلَيْسَ لِقَوْلٍ لَمْ يُصَدَّقْ جَنَاحُ', NULL, 'وما المرء إلا ما تريه فعاله وليس لقول لم يصدق جناح'),
(3, 2, 'سَـرَى طَيْفُكُمْ وَاللَّيْلُ سَاجٍ سُكُونُهُ', 'فَأَيْقَظَ فِي الصَّدْرِ الْحَنِـينَ الْمُعَذَّبَا', 'سَاجٍ: سَاكِنٌ هَادِئٌ', 'سرى طيفكم والليل ساج سكونه فأيقظ في الصدر الحنين المعذبا'),
(4, 2, 'وَمَا كُنْتُ أَدْرِي أَنَّ لِلْبُعْدِ لَوْعَةً', 'تَزِيدُ عَلَى الأَيَّامِ شَوْقًا مُلَهَّبَا', 'لَوْعَةٌ: حُرْقَةُ الشَّوْقِ', 'وما كنت أدري أن للبعد لوعة تزيد على الأيام شوقا ملهبا'),
(5, 3, 'وَنَحْنُ إِذَا نَادَى الصَّرِيخُ رَأَيْتَنَا', 'عَلَى صَهَوَاتِ الْخَيْلِ نَسْبِقُ دَاعِيَا', 'الصَّرِيخُ: الْمُسْتَغِيثُ، صَهَوَاتٌ: ظُهُورُ الْخَيْلِ', 'ونحن إذا نادى الصريخ رأيتنا على صهوات الخيل نسبق داعيا'),
(6, 3, 'نُعِدُّ لِيَوْمِ الْبَأْسِ حِلْمًا وَصَارِمًا', 'وَنَبْنِي لِأَيَّامِ السَّلَامِ الْمَعَالِيَا', 'الصَّارِمُ: السَّيْفُ الْقَاطِعُ', 'نعد ليوم البأس حلما وصارما ونبني لأيام السلام المعاليا'),
(7, 4, 'مَضَيْتَ وَفِي الْعَيْنَيْنِ مِنْكَ بَقِيَّةٌ', 'مِنَ النُّورِ لَا يَخْبُو وَإِنْ طَالَ بُعْدُكَا', NULL, 'مضيت وفي العينين منك بقية من النور لا يخبو وإن طال بعدكا'),
(8, 5, 'وَغَيْمٍ كَأَنَّ الْبَرْقَ فِي جَنَبَاتِهِ', 'سُيُـوفٌ جَلَاهَا الْقَيْنُ ثُمَّ أَعَادَهَا', 'الْقَيْنُ: الْحَدَّادُ', 'وغيم كأن البرق في جنباته سيوف جلاها القين ثم أعادها'),
(9, 5, 'سَقَى الأَرْضَ حَتَّى اخْضَرَّ مَا كَانَ يَابِسًا', 'وَأَلْبَسَ أَغْصَانَ الرُّبَى مَا أَرَادَهَا', 'الرُّبَى: التِّلَالُ', 'سقى الأرض حتى اخضر ما كان يابسا وألبس أغصان الربى ما أرادها'),
(10, 6, 'مَنْ أَصْغَى لِقَلْبِهِ لَمْ تُضِلَّهُ الطُّرُقُ.', '', NULL, 'من أصغى لقلبه لم تضله الطرق.'),
(11, 6, 'الْكَلِمَةُ الطَّيِّبَةُ جِسْرٌ لَا يَنْهَارُ.', '', NULL, 'الكلمة الطيبة جسر لا ينهار.'),
(12, 7, 'أُعَاتِبُ دَهْرِي وَالْعِتَابُ مُضَيَّعٌ', 'فَلَا الدَّهْرُ يُصْغِي لِي وَلَا أَنَا أَسْكُتُ', NULL, 'أعاتب دهري والعتاب مضيع فلا الدهر يصغي لي ولا أنا أسكت'),
(13, 8, 'عَيْنَـاكِ مِينَاءٌ تَرْسُو فِيهِ سُفُنُ الْحَنِينِ.', '', NULL, 'عيناك ميناء ترسو فيه سفن الحنين.'),
(14, 9, 'لَنَا مَجْلِسٌ يَأْوِي إِلَيْهِ غَرِيبُنَا', 'وَنَـارٌ عَلَى رَأْسِ الْيَفَاعِ تُنِيرُ', 'الْيَفَاعُ: الْمُرْتَفِعُ مِنَ الأَرْضِ', 'لنا مجلس يأوي إليه غريبنا ونار على رأس اليفاع تنير'),
(15, 10, 'تَنَامُ الْمَدِينَةُ وَتَبْقَى نَوَافِذُهَا تَحْرُسُ أَحْلَامَ السَّاهِرِينَ.', '', NULL, 'تنام المدينة وتبقى نوافذها تحرس أحلام الساهرين.'),
(16, 11, 'أَتَى عَامُكُمْ يَحْمِلُ الْبِشْرَ وَالْمُنَى', 'فَدَامَ لَكُمْ فِيهِ السُّرُورُ مُجَدَّدَا', NULL, 'أتى عامكم يحمل البشر والمنى فدام لكم فيه السرور مجددا'),
(17, 12, 'هَبَّ النَّسِيمُ عَلِيلًا فِي خَمَائِلِنَا', 'فَمَاسَ الْوَرْدُ وَاهْتَزَّتْ لَهُ الْقُضُبُ', 'مَاسَ: تَمَايَلَ، الْقُضُبُ: الأَغْصَانُ', 'هب النسيم عليلا في خمائلنا فماس الورد واهتزت له القضب');

INSERT INTO smart (_id, data, type, category_id, event) VALUES
(1, '2025;0;1;3', 'occasion', 6, 'new_year'),
(2, '24.7136;46.6753;5000', 'location', 6, 'city_center'),
(3, 'temp:max=25;hum:min=40', 'weather', 6, 'mild_humid');

INSERT INTO version (_id, version) VALUES (1, 1);
COMMIT;
