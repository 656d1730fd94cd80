// Schema, class-level permissions and sample rows, over REST with the master key. Idempotent (purges first).
// Run by seed.sh (which sets PARSE_URL, PUBLIC_URL, PARSE_APP_ID, PARSE_MASTER_KEY).
const BASE = process.env.PARSE_URL || 'http://127.0.0.1:1337/parse';
const PUB = process.env.PUBLIC_URL || 'http://127.0.0.1:1337/public';
const H = { 'X-Parse-Application-Id': process.env.PARSE_APP_ID, 'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY,
            'Content-Type': 'application/json' };
async function api(method, path, body, okStatuses = []) {
  const r = await fetch(BASE + path, { method, headers: H, body: body && JSON.stringify(body) });
  const j = await r.json().catch(() => ({}));
  if (!r.ok && !okStatuses.includes(r.status)) throw new Error(`${method} ${path} -> ${r.status} ${JSON.stringify(j)}`);
  return j;
}
const add = (cls, row) => api('POST', `/classes/${cls}`, row);
const ptr = (className, o) => ({ __type: 'Pointer', className, objectId: o.objectId });
const date = iso => ({ __type: 'Date', iso });
const pub = name => `${PUB}/${name}`;
const S = { type: 'String' }, N = { type: 'Number' }, D = { type: 'Date' }, A = { type: 'Array' }, B = { type: 'Boolean' };
const P = targetClass => ({ type: 'Pointer', targetClass });

// ---------------------------------------------------------------------------------------------
// Schema. Content: read (find/get/count) for signed-in users; writes and new columns: master key only.
const AUTH = { requiresAuthentication: true };
const AUTH_READ = { find: AUTH, get: AUTH, count: AUTH, create: {}, update: {}, delete: {}, addField: {}, protectedFields: {} };
// QuizScore: signed-in users read and write rows; each row's ACL (set by the app) limits it to its user.
const AUTH_READ_WRITE = { find: AUTH, get: AUTH, count: AUTH, create: AUTH, update: AUTH, delete: {}, addField: {},
                          protectedFields: {} };
const CLASSES = {
  School:         { schoolId: N, company_label_type: N, expiryDate: D },
  Labels:         Object.fromEntries(['medical', 'products', 'media', 'general', 'healthcare', 'activities', 'polls', 'docs']
                    .flatMap(k => [[k, S], [`${k}_icon`, S]]).concat([['company_type', N]])),
  Slider:         { sliderTitle: S, sliderImage: S, sliderUrl: S, sliderType: S },
  Category:       { categoryName: S, categoryNameAr: S },
  SubCategory:    { categoryId: P('Category'), SubCatName: S, SubCatNameAr: S, status: N },
  SubSubCategory: { SubSubName: S, SubSubNameAr: S, subCatId: P('SubCategory') },
  News:           { langId: N, articleType: S, newsTitle: S, shortContent: S, longContent: S, newsImage: S, newsThumb: S,
                    authorName: S, postDate: D, shareable: B, youtubeLinks: S, iframeLinks: S, relatedLinks: S,
                    catId: P('Category'), subCatId: P('SubCategory'), subSubCatId: P('SubSubCategory'),
                    mediaUrl: S, mediaType: S, mediaSource: S, status: N },
  Media:          { status: N, mediaUrl: S, mediaType: S, mediaSource: S, thumbnail: S, subCatId: P('SubCategory') },
  File:           { langId: N, status: N, fileName: S, fileExt: S, fileUrl: S },
  Question:       { questionText: S, questionBackend: A, correctAnswer: S },
  Quiz:           { quizName: S, quizQuestions: A, status: N, langId: N },
  QuizScore:      { quizId: P('Quiz'), userId: P('_User'), score: N, progress: S },
  Event:          { eventTitle: S, eventDate: D, langId: N, status: N },
};
const CLP = cls => (cls === 'QuizScore' ? AUTH_READ_WRITE : AUTH_READ);
const USER_FIELDS = { first_name: S, last_name: S, userSchool: S, school_id: N, defaultLang: N, score: N };

async function schema() {
  for (const [cls, fields] of Object.entries(CLASSES)) {
    await api('DELETE', `/purge/${cls}`, undefined, [400, 404]);
    await api('DELETE', `/schemas/${cls}`, undefined, [400, 404]);
    await api('POST', `/schemas/${cls}`, { className: cls, fields, classLevelPermissions: CLP(cls) });
  }
  // _User: everyone may sign up; each user reads / updates only their own row (its ACL; enforcePrivateUsers)
  await api('DELETE', '/purge/_Session', undefined, [400, 404]);
  await api('DELETE', '/purge/_User', undefined, [400, 404]);
  const cur = await api('GET', '/schemas/_User');
  const missing = Object.fromEntries(Object.entries(USER_FIELDS).filter(([k]) => !cur.fields[k]));
  await api('PUT', '/schemas/_User', { className: '_User', fields: missing, classLevelPermissions: {
    find: { '*': true }, get: { '*': true }, count: { '*': true }, create: { '*': true },
    update: { '*': true }, delete: { '*': true }, addField: {}, protectedFields: { '*': ['email'] } } });
}

// ---------------------------------------------------------------------------------------------
// Sample rows
const day = (base, n) => new Date(Date.parse(base) + n * 86400000).toISOString();
const json = v => JSON.stringify(v);
const simpleBody = title => json([{ text: `<p>${title}.</p>\r\n<p>Seeded sample text for the local backend.</p>` }]);

async function rows() {
  const out = {};
  // Schools: 1001 expires in 2099; 1002 expired
  await add('School', { schoolId: 1001, company_label_type: 2, expiryDate: date('2099-12-31T00:00:00.000Z') });
  await add('School', { schoolId: 1002, company_label_type: 1, expiryDate: date('2020-01-01T00:00:00.000Z') });

  // Users (signup: each gets an ACL of its own)
  for (const u of [
    { username: 'student1', first_name: 'Sara', last_name: 'Haddad', userSchool: 'Welverex Academy', school_id: 1001,
      defaultLang: 1, score: 10 },
    { username: 'student2', first_name: 'Omar', last_name: 'Khalil', userSchool: 'Welverex Academy', school_id: 1001,
      defaultLang: 2, score: 0 },
    { username: 'expired1', first_name: 'Adam', last_name: 'Nasser', userSchool: 'Old Campus', school_id: 1002,
      defaultLang: 1, score: 0 },
  ]) await api('POST', '/users', { ...u, password: 'Passw0rd!' });

  // Labels per company_label_type
  const icons = Object.fromEntries(['medical', 'products', 'media', 'general', 'healthcare', 'activities', 'polls', 'docs']
    .map(k => [`${k}_icon`, pub(`icon_${k}.png`)]));
  await add('Labels', { company_type: 2, medical: 'Medical', products: 'Products', media: 'Media', general: 'General',
    healthcare: 'Healthcare', activities: 'Activities', polls: 'Polls', docs: 'Documents', ...icons });
  await add('Labels', { company_type: 1, medical: 'Medical News', products: 'Our Products', media: 'Gallery',
    general: 'General News', healthcare: 'Health', activities: 'Calendar', polls: '', docs: 'Files', ...icons });

  // Categories, sub-categories, sub-sub-categories
  const cats = {}, subs = {};
  const tree = [
    ['Medical News', 'الأخبار الطبية', [['Cardiology', 'أمراض القلب', 1], ['Neurology', 'الأعصاب', 1], ['Archive', 'الأرشيف', 0]]],
    ['Products', 'المنتجات', [['Devices', 'الأجهزة', 1], ['Medicines', 'الأدوية', 1]]],
    ['General News', 'الأخبار العامة', [['Announcements', 'الإعلانات', 1], ['Community', 'المجتمع', 1]]],
    ['Healthcare', 'الرعاية الصحية', [['Nutrition', 'التغذية', 1], ['Fitness', 'اللياقة', 1]]],
    ['Media', 'الوسائط', [['Events', 'الفعاليات', 1], ['Training', 'التدريب', 1]]],
  ];
  for (const [name, ar, list] of tree) {
    cats[name] = await add('Category', { categoryName: name, categoryNameAr: ar });
    for (const [sn, sar, status] of list)
      subs[sn] = await add('SubCategory', { categoryId: ptr('Category', cats[name]), SubCatName: sn, SubCatNameAr: sar, status });
  }
  const research = await add('SubSubCategory', { SubSubName: 'Research', SubSubNameAr: 'البحث',
                                                 subCatId: ptr('SubCategory', subs.Cardiology) });
  const clinics = await add('SubSubCategory', { SubSubName: 'Clinics', SubSubNameAr: 'العيادات',
                                                subCatId: ptr('SubCategory', subs.Cardiology) });

  // News. Rows are created oldest first, so createdAt and postDate give the same order.
  let n = 0;
  const news = (cat, sub, langId, title, postDate, extra = {}) => {
    const img = (n++ % 6) + 1;
    return add('News', { langId, articleType: 'News', newsTitle: title, shortContent: `Summary of ${title}`,
      longContent: simpleBody(title), newsImage: pub(`image${img}.png`), newsThumb: pub(`thumb${img}.png`),
      authorName: 'Lina Farah', postDate: date(postDate), shareable: false, youtubeLinks: '[]', iframeLinks: '[]',
      relatedLinks: '[]', catId: ptr('Category', cats[cat]), subCatId: ptr('SubCategory', subs[sub]), status: 1, ...extra });
  };
  const dated = [];   // [postDate, cat, sub, langId, title, extra]
  // Medical News / Cardiology: 25 English, one day apart (2026-01-01 .. 2026-01-25, 09:00 UTC);
  // i % 5 == 1 -> Research, i % 5 == 2 -> Clinics, else no sub-sub-category. 3 Arabic.
  for (let i = 1; i <= 25; i++) {
    const ss = i % 5 === 1 ? research : i % 5 === 2 ? clinics : null;
    dated.push([day('2026-01-01T09:00:00.000Z', i - 1), 'Medical News', 'Cardiology', 1, `Cardiology news ${i}`,
                ss ? { subSubCatId: ptr('SubSubCategory', ss) } : {}]);
  }
  for (let i = 1; i <= 3; i++)
    dated.push([day('2026-01-05T10:00:00.000Z', i), 'Medical News', 'Cardiology', 2, `أخبار القلب ${i}`, {}]);
  for (let i = 1; i <= 3; i++) {
    dated.push([day('2026-02-01T09:00:00.000Z', i), 'Medical News', 'Neurology', 1, `Neurology news ${i}`, {}]);
    dated.push([day('2026-02-01T10:00:00.000Z', i), 'Medical News', 'Neurology', 2, `أخبار الأعصاب ${i}`, {}]);
  }
  for (const [cat, s1, s2, ar] of [['Products', 'Devices', 'Medicines', 'أخبار المنتجات'],
                                    ['General News', 'Announcements', 'Community', 'أخبار عامة'],
                                    ['Healthcare', 'Nutrition', 'Fitness', 'أخبار الصحة']]) {
    for (let i = 1; i <= 3; i++)
      dated.push([day('2026-03-01T09:00:00.000Z', i), cat, i < 3 ? s1 : s2, 1, `${cat} news ${i}`, {}]);
    for (let i = 1; i <= 2; i++)
      dated.push([day('2026-03-01T10:00:00.000Z', i), cat, s1, 2, `${ar} ${i}`, {}]);
  }
  for (let i = 1; i <= 2; i++) {
    dated.push([day('2026-04-01T09:00:00.000Z', i), 'Media', i === 1 ? 'Events' : 'Training', 1, `Media news ${i}`, {}]);
    dated.push([day('2026-04-01T10:00:00.000Z', i), 'Media', 'Events', 2, `أخبار الوسائط ${i}`, {}]);
  }
  // News items of articleType "Media" (open the video / image viewer)
  dated.push(['2026-04-10T09:00:00.000Z', 'Media', 'Events', 1, 'Media video item', { articleType: 'Media',
    mediaType: 'video', mediaSource: 'Youtube', mediaUrl: 'https://www.youtube.com/watch?v=abcdefghijk' }]);
  dated.push(['2026-04-11T09:00:00.000Z', 'Media', 'Training', 1, 'Media image item', { articleType: 'Media',
    mediaType: 'image', mediaSource: 'Local', mediaUrl: pub('image5.png'), shareable: true }]);
  // The full sample article: General News / Announcements, newest there
  dated.push(['2026-05-01T09:00:00.000Z', 'General News', 'Announcements', 1, 'Sample article', {
    shortContent: 'A sample article with text, images, a video and links.',
    longContent: json([
      { text: '<p>First paragraph of the sample article.</p>\r\n<p>Second paragraph, after a CRLF line break.</p>' },
      { image: pub('image1.png') },
      { text: '<p>Third paragraph.</p>\r\n<p>Fourth paragraph with <b>bold</b> text.</p>' },
      { image: pub('image2.png') },
      { video: 'https://www.youtube.com/embed/abcdefghijk' },
      { text: '<p>Closing paragraph.</p>' },
    ]),
    newsImage: pub('image1.png'), newsThumb: pub('thumb1.png'), authorName: 'Sample Author', shareable: true,
    youtubeLinks: json(['https://www.youtube.com/watch?v=abcdefghijk']),
    iframeLinks: json([pub('info.html')]),
    relatedLinks: json([pub('related.html')]) }]);
  dated.sort((a, b) => a[0].localeCompare(b[0]));
  const byTitle = {};
  for (const [postDate, cat, sub, langId, title, extra] of dated)
    byTitle[title] = await news(cat, sub, langId, title, postDate, extra);
  out.sampleArticle = byTitle['Sample article'].objectId;

  // Slider: two news slides (the second has no type), then the ad (newest)
  await add('Slider', { sliderTitle: 'Cardiology news 25', sliderImage: pub('slide1.png'),
                        sliderUrl: byTitle['Cardiology news 25'].objectId, sliderType: 'news' });
  await add('Slider', { sliderTitle: 'Sample article', sliderImage: pub('slide2.png'),
                        sliderUrl: byTitle['Sample article'].objectId });
  await add('Slider', { sliderTitle: 'Sample advertisement', sliderImage: pub('slide3.png'),
                        sliderUrl: pub('ad.html'), sliderType: 'ad' });

  // Media gallery
  const media = (subName, mediaType, mediaSource, mediaUrl, thumb, status = 1) =>
    add('Media', { status, mediaType, mediaSource, mediaUrl, thumbnail: pub(thumb), subCatId: ptr('SubCategory', subs[subName]) });
  await media('Events', 'video', 'Youtube', 'https://www.youtube.com/watch?v=abcdefghijk', 'thumb1.png');
  await media('Training', 'video', 'Youtube', 'https://www.youtube.com/watch?v=bcdefghijkl', 'thumb2.png');
  await media('Events', 'video', 'Local', pub('clip.mp4'), 'thumb3.png');
  await media('Events', 'image', 'Local', pub('image4.png'), 'thumb4.png');
  await media('Training', 'image', 'Local', pub('image5.png'), 'thumb5.png');
  await media('Training', 'image', 'Local', pub('image6.png'), 'thumb6.png');
  await media('Events', 'image', 'Local', pub('image3.png'), 'thumb3.png', 0);   // hidden

  // Files
  for (const [langId, status, fileName, fileExt, file] of [
    [1, 1, 'Annual report', 'pdf', 'report.pdf'], [1, 1, 'Staff handbook', 'docx', 'handbook.docx'],
    [1, 1, 'Budget sheet', 'xlsx', 'budget.xlsx'], [1, 1, 'Campus photo', 'jpg', 'photo.jpg'],
    [1, 0, 'Old policy', 'pdf', 'old-policy.pdf'],
    [2, 1, 'التقرير السنوي', 'pdf', 'report-ar.pdf'], [2, 1, 'دليل الموظفين', 'docx', 'handbook-ar.docx'],
  ]) await add('File', { langId, status, fileName, fileExt, fileUrl: pub(file) });

  // Quizzes: questionBackend holds JSON strings {"choice","num"}; correctAnswer is the right "num"
  const quiz = async (quizName, langId, qs) => {
    const qrows = [];
    for (const [questionText, choices, correct] of qs)
      qrows.push(await add('Question', { questionText, correctAnswer: String(correct),
        questionBackend: choices.map((choice, i) => json({ choice, num: String(i + 1) })) }));
    return add('Quiz', { quizName, langId, status: 1, quizQuestions: qrows.map(q => ptr('Question', q)) });
  };
  await quiz('General knowledge quiz', 1, [
    ['What is the capital of France?', ['Paris', 'Rome', 'Madrid'], 1],
    ['How many days are in a week?', ['Five', 'Seven', 'Ten'], 2],
    ['Which planet is known as the red planet?', ['Venus', 'Jupiter', 'Mars'], 3],
  ]);
  await quiz('Health basics quiz', 1, [
    ['How many chambers does the human heart have?', ['Two', 'Three', 'Four'], 3],
    ['Which vitamin does sunlight help the body make?', ['Vitamin D', 'Vitamin C', 'Vitamin B12'], 1],
    ['What is a normal resting heart rate for adults (beats per minute)?', ['20-40', '60-100', '140-180'], 2],
  ]);
  await quiz('اختبار المعلومات العامة', 2, [
    ['ما هي عاصمة فرنسا؟', ['باريس', 'روما', 'مدريد'], 1],
    ['كم عدد أيام الأسبوع؟', ['خمسة', 'سبعة', 'عشرة'], 2],
    ['كم عدد حجرات قلب الإنسان؟', ['اثنتان', 'ثلاث', 'أربع'], 3],
  ]);

  // Events (times 11:00-13:00 UTC keep the calendar day the same from UTC-11 to UTC+10)
  for (const [eventTitle, iso, langId] of [
    ['Staff meeting', '2026-12-05T12:00:00.000Z', 1],
    ['Health fair', '2026-12-20T11:00:00.000Z', 1],
    ['Blood donation day', '2026-12-20T13:00:00.000Z', 1],
    ['First aid workshop', '2026-12-21T12:00:00.000Z', 1],
    ['Year-end celebration', '2026-12-28T12:00:00.000Z', 1],
    ['اجتماع الموظفين', '2026-12-05T12:00:00.000Z', 2],
    ['معرض الصحة', '2026-12-20T11:00:00.000Z', 2],
    ['يوم التبرع بالدم', '2026-12-20T13:00:00.000Z', 2],
    ['ورشة الإسعافات الأولية', '2026-12-21T12:00:00.000Z', 2],
  ]) await add('Event', { eventTitle, eventDate: date(iso), langId, status: 1 });

  out.news = dated.length;
  return out;
}

(async () => {
  await schema();
  const out = await rows();
  const counts = {}, all = encodeURIComponent(JSON.stringify({ objectId: { $exists: true } }));   // exact count
  for (const cls of [...Object.keys(CLASSES), '_User'])
    counts[cls] = (await api('GET', `/${cls === '_User' ? 'users' : 'classes/' + cls}?limit=0&count=1&where=${all}`)).count;
  console.log(JSON.stringify({ seeded: counts, sampleArticle: out.sampleArticle }));
})().catch(e => { console.error(e.message); process.exit(1); });
