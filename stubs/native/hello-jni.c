/*
 * hello-jni.c: a plain stand-in for the missing native library "hello-jni".
 *
 * It stands for two outside parts the app was linked against, and rebuilds neither:
 * - the room-server client behind com.mirera.room.MeRoom. It connects nowhere: Connect only records
 *   the address. Login, SendTextMessage, SendGift and BreakEgg play the room server's answers back
 *   to this one client through MeRoom.postEventFromNative (which hands them to MeRoom's Handler),
 *   built from the call's own arguments. Only the stand-in host (HOST_*) is fixed: no call names the
 *   room, so it is the replacement server's first host (stubs/server Seed: user 10001, host of room
 *   8001, AccountType "anchor" of the bundled database), in whichever room is entered. No video frame
 *   or audio buffer is ever delivered (renderVideo / writeAudio are never called).
 *   Events: 6013 login result (arg1 1 = logged in, arg2 1 = host on the mic, GBK text), 6012 one
 *   user-list entry (mlType 1 = in the room), 6005 text, 6045 gift (miResult 1 = done),
 *   6513 eggs to break (arg1 = count), 6515 break-egg result (miResult 1 = done). The host goes on
 *   the mic through MeRoom.RoomSpeake(HOST_ID, 1) at login (called at once, on Login's thread,
 *   after the login events are queued). A gift to the host earns the sender one
 *   egg per gift item; BreakEgg breaks them all, one coin each. Room ids are 0 (no call names one);
 *   mlLeftGolden is 0: the stand-in keeps no coin account; the app re-reads the balance over HTTP
 *   right after SendGift, and the gift answer is handled before that (see post), so the re-read stands.
 * - the media engine and device behind com.mirera.media. State per object; nothing is decoded or
 *   encoded. MeAudioRecorder writes the 16-bit samples it is given, little-endian, to the output
 *   file (a 44-byte WAV header first when the encoder is AudioEncoder.WAV, raw PCM otherwise).
 *   MeVideoRecorder writes the frames as given, back to back. MeMuxer writes its two inputs as two
 *   boxes [uint32 big-endian size incl. 8-byte header]["vide"|"soun"][bytes], video first, then
 *   posts 2 (complete). MePlayer keeps state and a clock position; a WAV file source has its real
 *   duration and completes (event 2) when its position is read at or past the end; other sources
 *   have duration 0 (a live stream). It posts 1 on prepare and 4 on seek. MeHello loops pushed
 *   audio and video back (nativeAudioGet / nativeVideoGet). MeImage.rotate_90_right turns a frame
 *   90 degrees clockwise in place and, given a Bitmap, draws it there (setPixels). A frame of
 *   width*height pixels is RGBA (4 bytes a pixel) when that long, else NV21 / YUV420SP (Y plane,
 *   then interleaved V,U at half resolution; even sizes), else 8-bit grey.
 * Per-object state sits in a slot table; the Java int mNativeContext holds slot+1, as an int cannot
 * hold a 64-bit pointer.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define HOST_ID 10001LL
#define HOST_NICK "主播小雪"
#define HOST_GRADE "anchor"
enum { EV_TEXT = 6005, EV_USERS = 6012, EV_LOGIN = 6013, EV_GIFT = 6045, EV_GET_EGG = 6513, EV_EGG_RS = 6515 };
enum { MEDIA_PREPARED = 1, MEDIA_COMPLETE = 2, MEDIA_SEEK_COMPLETE = 4 };
enum { IDLE, INIT, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED };
#define NS 1024
#define GET St *s = get(e, o)
#define QN 64

typedef struct {
	jobject ref; /* global ref to the WeakReference given to native_setup */
	int state, connected, logged, port, eggs, autoReplay, avMode, surface, stream, suspended, opened;
	int enc, rate, ch, bitrate, w, h, fps, venc, wav;
	jlong uid, avUser, pos, t0, dur; long bytes;
	char *url, *out, *inV, *inA; FILE *f;
	short *aq[QN]; int an[QN], qh, qn; /* MeHello audio loop */
	jbyte *vf; int vn;                  /* MeHello last video frame */
} St;

static St *slots[NS];
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static void thr(JNIEnv *e, const char *c, const char *m) {
	jclass k = (*e)->FindClass(e, c);
	if (k) (*e)->ThrowNew(e, k, m);
}
#define ISE(m) thr(e, "java/lang/IllegalStateException", m)
#define IAE(m) thr(e, "java/lang/IllegalArgumentException", m)

static jfieldID cf(JNIEnv *e, jobject o) {
	jclass c = (*e)->GetObjectClass(e, o);
	jfieldID f = (*e)->GetFieldID(e, c, "mNativeContext", "I");
	(*e)->DeleteLocalRef(e, c);
	return f;
}
static St *get(JNIEnv *e, jobject o) {
	int i = (*e)->GetIntField(e, o, cf(e, o));
	St *s;
	pthread_mutex_lock(&mu);
	s = i > 0 && i <= NS ? slots[i - 1] : NULL;
	pthread_mutex_unlock(&mu);
	return s;
}
static void le(FILE *f, unsigned long v, int n) { while (n--) { fputc((int)(v & 255), f); v >>= 8; } }
static void wavhdr(St *s) {
	fputs("RIFF", s->f); le(s->f, 36 + s->bytes, 4); fputs("WAVEfmt ", s->f); le(s->f, 16, 4);
	le(s->f, 1, 2); le(s->f, s->ch, 2); le(s->f, s->rate, 4); le(s->f, (unsigned long)s->rate * s->ch * 2, 4);
	le(s->f, s->ch * 2, 2); le(s->f, 16, 2); fputs("data", s->f); le(s->f, s->bytes, 4);
}
static void closef(St *s) {
	if (!s->f) return;
	if (s->wav) { fseek(s->f, 0, SEEK_SET); wavhdr(s); }
	fclose(s->f);
	s->f = NULL;
}
static void drop(JNIEnv *e, jobject o) {
	jfieldID f = cf(e, o);
	int i = (*e)->GetIntField(e, o, f);
	St *s = NULL;
	pthread_mutex_lock(&mu);
	if (i > 0 && i <= NS) { s = slots[i - 1]; slots[i - 1] = NULL; }
	pthread_mutex_unlock(&mu);
	(*e)->SetIntField(e, o, f, 0);
	if (!s) return;
	closef(s);
	if (s->ref) (*e)->DeleteGlobalRef(e, s->ref);
	while (s->qn) { free(s->aq[s->qh]); s->qh = (s->qh + 1) % QN; s->qn--; }
	free(s->url); free(s->out); free(s->inV); free(s->inA); free(s->vf); free(s);
}
static St *make(JNIEnv *e, jobject o, jobject ref) {
	St *s; int i;
	drop(e, o);
	if (!(s = calloc(1, sizeof *s))) return NULL;
	pthread_mutex_lock(&mu);
	for (i = 0; i < NS && slots[i]; i++) ;
	if (i < NS) slots[i] = s;
	pthread_mutex_unlock(&mu);
	if (i == NS) { free(s); thr(e, "java/lang/RuntimeException", "hello-jni: too many native objects"); return NULL; }
	if (ref) s->ref = (*e)->NewGlobalRef(e, ref);
	s->rate = 44100; s->ch = 1;
	(*e)->SetIntField(e, o, cf(e, o), i + 1);
	return s;
}
static char *dupj(JNIEnv *e, jstring js) {
	const char *u; char *r;
	if (!js || !(u = (*e)->GetStringUTFChars(e, js, NULL))) return NULL;
	r = strdup(u);
	(*e)->ReleaseStringUTFChars(e, js, u);
	return r;
}
/* MeRoom's event handler (mEventHandler) when this call runs on its looper's thread, else NULL (and for the media objects). */
static jobject here(JNIEnv *e, jobject o, jclass c) {
	jfieldID f = (*e)->GetFieldID(e, c, "mEventHandler", "Lcom/mirera/room/MeRoom$EventHandler;");
	jclass lc; jobject h, mine = NULL, its = NULL; jclass hc;
	if (!f || !(h = (*e)->GetObjectField(e, o, f)) || !(lc = (*e)->FindClass(e, "android/os/Looper"))) {
		(*e)->ExceptionClear(e);
		return NULL;
	}
	hc = (*e)->GetObjectClass(e, h);
	mine = (*e)->CallStaticObjectMethod(e, lc, (*e)->GetStaticMethodID(e, lc, "myLooper", "()Landroid/os/Looper;"));
	its = (*e)->CallObjectMethod(e, h, (*e)->GetMethodID(e, hc, "getLooper", "()Landroid/os/Looper;"));
	(*e)->DeleteLocalRef(e, lc); (*e)->DeleteLocalRef(e, hc);
	if ((*e)->ExceptionCheck(e) || !mine || !(*e)->IsSameObject(e, mine, its)) {
		(*e)->ExceptionClear(e);
		(*e)->DeleteLocalRef(e, h);
		h = NULL;
	}
	if (mine) (*e)->DeleteLocalRef(e, mine);
	if (its) (*e)->DeleteLocalRef(e, its);
	return h;
}
/*
 * Calls the class's static postEventFromNative(ref, what, arg1, arg2, obj), which queues the event
 * on MeRoom's handler. An answer to a call made on the handler's own thread (the app's main thread:
 * text, gift, egg) is handled there at once instead, through the same handler: so the app's own
 * follow-up requests (its balance re-read after a gift) come after the answer, never before it.
 */
static void post(JNIEnv *e, jobject o, St *s, int what, int a1, int a2, jobject obj) {
	jclass c = (*e)->GetObjectClass(e, o), hc;
	jmethodID m = (*e)->GetStaticMethodID(e, c, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
	jobject h = m && !(*e)->ExceptionCheck(e) ? here(e, o, c) : NULL, msg;
	if (!m) (*e)->ExceptionClear(e);
	else if (h) {
		hc = (*e)->GetObjectClass(e, h);
		msg = (*e)->CallObjectMethod(e, h, (*e)->GetMethodID(e, hc, "obtainMessage", "(IIILjava/lang/Object;)Landroid/os/Message;"),
				what, a1, a2, obj);
		if (msg && !(*e)->ExceptionCheck(e))
			(*e)->CallVoidMethod(e, h, (*e)->GetMethodID(e, hc, "dispatchMessage", "(Landroid/os/Message;)V"), msg);
		(*e)->ExceptionCheck(e); /* a throw stays pending for the caller */
		if (msg) (*e)->DeleteLocalRef(e, msg);
		(*e)->DeleteLocalRef(e, hc); (*e)->DeleteLocalRef(e, h);
	} else if (s->ref && !(*e)->ExceptionCheck(e)) {
		(*e)->CallStaticVoidMethod(e, c, m, s->ref, what, a1, a2, obj);
		(*e)->ExceptionCheck(e); /* a throw stays pending for the caller */
	}
	(*e)->DeleteLocalRef(e, c);
	if (obj) (*e)->DeleteLocalRef(e, obj);
}
static jlong now_ms(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return (jlong)t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

/* ---------------- room: com.mirera.room.MeRoom ---------------- */
#define FSET(T, sig, J) static void f##T(JNIEnv *e, jobject o, const char *n, J v) { \
	jclass c = (*e)->GetObjectClass(e, o); \
	(*e)->Set##T##Field(e, o, (*e)->GetFieldID(e, c, n, sig), v); \
	(*e)->DeleteLocalRef(e, c); }
FSET(Int, "I", jint)
FSET(Long, "J", jlong)
FSET(Boolean, "Z", jboolean)
FSET(Object, "[B", jobject)

static jobject mk(JNIEnv *e, const char *cls) {
	jclass c = (*e)->FindClass(e, cls);
	jobject r;
	if (!c) return NULL;
	r = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
	(*e)->DeleteLocalRef(e, c);
	return r;
}
static jbyteArray cpy(JNIEnv *e, jbyteArray a) {
	jsize n = a ? (*e)->GetArrayLength(e, a) : 0;
	jbyteArray r = (*e)->NewByteArray(e, n);
	jbyte *p;
	if (n && (p = (*e)->GetByteArrayElements(e, a, NULL))) {
		(*e)->SetByteArrayRegion(e, r, 0, n, p);
		(*e)->ReleaseByteArrayElements(e, a, p, JNI_ABORT);
	}
	return r;
}
static jbyteArray sgbk(JNIEnv *e, jstring js) { /* js.getBytes("GBK") */
	jclass c; jstring cs; jobject r;
	if (!js) return (*e)->NewByteArray(e, 0);
	c = (*e)->GetObjectClass(e, js);
	cs = (*e)->NewStringUTF(e, "GBK");
	r = (*e)->CallObjectMethod(e, js, (*e)->GetMethodID(e, c, "getBytes", "(Ljava/lang/String;)[B"), cs);
	(*e)->DeleteLocalRef(e, c); (*e)->DeleteLocalRef(e, cs);
	if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); return (*e)->NewByteArray(e, 0); }
	return r;
}
static jbyteArray gbk(JNIEnv *e, const char *utf8) {
	jstring js = (*e)->NewStringUTF(e, utf8);
	jbyteArray r = sgbk(e, js);
	(*e)->DeleteLocalRef(e, js);
	return r;
}
static void user(JNIEnv *e, jobject o, St *s, jlong id, jobject nick, jobject grade, jobject photo) {
	jobject u = mk(e, "com/mirera/room/STRU_CL_CRS_USER_LIST");
	if (!u) return;
	fLong(e, u, "mlUserId", id);
	fObject(e, u, "mszUserNikeName", nick);
	fObject(e, u, "mszUserGrade", grade);
	fObject(e, u, "mszPhotoUID", photo);
	fInt(e, u, "mlType", 1);
	post(e, o, s, EV_USERS, 0, 0, u);
	(*e)->DeleteLocalRef(e, nick); (*e)->DeleteLocalRef(e, grade); (*e)->DeleteLocalRef(e, photo);
}

#define R(ret, n, ...) JNIEXPORT ret JNICALL Java_com_mirera_room_MeRoom_##n(JNIEnv *e, jobject o, ##__VA_ARGS__)
R(void, native_1setup, jobject ref) { make(e, o, ref); }
R(void, native_1release) { drop(e, o); }
R(void, native_1finalize) { drop(e, o); }
R(void, native_1setSurface, jobject self, jobject bmp) { GET; if (s) s->surface = bmp != NULL; }
R(void, ControlVideoAudio, jlong uid, jint onOff) { GET; if (s) { s->avUser = uid; s->avMode = onOff; } }
R(void, ShowAutoReplay, jboolean show) { GET; if (s) s->autoReplay = show; }
R(jboolean, Connect, jstring ip, jint port) {
	GET;
	if (!s || !ip) return JNI_FALSE;
	free(s->url);
	s->url = dupj(e, ip);
	s->port = port; s->connected = 1;
	return JNI_TRUE;
}
/* Parameters as the app passes them: user id, GBK nickname, password, MAC, head photo id, mark. */
R(jboolean, Login, jlong uid, jbyteArray name, jstring pass, jstring mac, jstring photo, jlong mark) {
	GET;
	jclass c; jmethodID m;
	if (!s || !s->connected) return JNI_FALSE;
	s->uid = uid; s->logged = 1;
	post(e, o, s, EV_LOGIN, 1, 1, gbk(e, "登录成功"));
	user(e, o, s, uid, cpy(e, name), gbk(e, ""), sgbk(e, photo));
	user(e, o, s, HOST_ID, gbk(e, HOST_NICK), gbk(e, HOST_GRADE), gbk(e, ""));
	if ((*e)->ExceptionCheck(e)) return JNI_TRUE;
	c = (*e)->GetObjectClass(e, o);
	if ((m = (*e)->GetMethodID(e, c, "RoomSpeake", "(JI)V"))) (*e)->CallVoidMethod(e, o, m, (jlong)HOST_ID, 1);
	(*e)->ExceptionCheck(e);
	(*e)->DeleteLocalRef(e, c);
	return JNI_TRUE;
}
R(void, SendTextMessage, jlong dst, jbyteArray text, jboolean priv) {
	GET;
	jobject m; jbyteArray t;
	if (!s || !s->logged || !(m = mk(e, "com/mirera/room/STRU_CL_CRS_MESSAGE_ID"))) return;
	t = cpy(e, text);
	fBoolean(e, m, "mbPrivate", priv);
	fLong(e, m, "mlUserId", s->uid);
	fLong(e, m, "mlDestUserId", dst);
	fObject(e, m, "macText", t);
	fInt(e, m, "miCount", (*e)->GetArrayLength(e, t));
	post(e, o, s, EV_TEXT, 0, 0, m);
}
/* As the app calls it: recipient, GBK nickname of the recipient, goods code, count. */
R(void, SendGift, jlong dst, jbyteArray nick, jstring code, jint count) {
	GET;
	jobject g;
	int ok = code && count > 0;
	if (!s || !s->logged || !(g = mk(e, "com/mirera/room/STRU_CL_CRS_GIVE_GIFT"))) return;
	fInt(e, g, "miResult", ok ? 1 : 0);
	fLong(e, g, "mlUserId", s->uid);
	fLong(e, g, "mlDestUserId", dst);
	fObject(e, g, "macGiftID", sgbk(e, code));
	fInt(e, g, "miCount", count);
	post(e, o, s, EV_GIFT, 0, 0, g);
	if (ok && dst == HOST_ID) {
		s->eggs += count;
		post(e, o, s, EV_GET_EGG, s->eggs, 0, NULL);
	}
}
R(void, BreakEgg) {
	GET;
	jobject b;
	if (!s || !s->logged || !(b = mk(e, "com/mirera/room/STRU_CL_CRS_BREAKEGG_RS"))) return;
	fInt(e, b, "miResult", s->eggs > 0 ? 1 : 3);
	fInt(e, b, "miCountEggs", s->eggs);
	fLong(e, b, "miGotCumoney", s->eggs);
	fLong(e, b, "mlUserId", s->uid);
	s->eggs = 0;
	post(e, o, s, EV_EGG_RS, 0, 0, b);
}

/* ---------------- media: com.mirera.media.* ---------------- */
#define M(ret, cls, n, ...) JNIEXPORT ret JNICALL Java_com_mirera_media_##cls##_##n(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define SETI(cls, n, fld) M(void, cls, n, jint v) { GET; if (s) s->fld = v; }
#define SETS(cls, n, fld) M(void, cls, n, jstring v) { GET; if (s) { free(s->fld); s->fld = dupj(e, v); } }
#define LIFE(cls) M(void, cls, native_1setup, jobject r) { make(e, o, r); } \
	M(void, cls, _1release) { drop(e, o); } M(void, cls, native_1finalize) { drop(e, o); }

static void rec_prepare(JNIEnv *e, St *s, int wav) {
	if (!s || !s->out || s->state == STARTED) { ISE("recorder: no output file, or recording"); return; }
	closef(s);
	if (!(s->f = fopen(s->out, "wb"))) { ISE("recorder: cannot open the output file"); return; }
	s->bytes = 0; s->wav = wav;
	if (wav) wavhdr(s);
	s->state = PREPARED;
}
static void rec_start(JNIEnv *e, St *s) { if (!s || s->state != PREPARED) ISE("recorder: not prepared"); else s->state = STARTED; }
static void rec_stop(JNIEnv *e, St *s) { if (!s || s->state != STARTED) ISE("recorder: not started"); else { closef(s); s->state = STOPPED; } }

LIFE(MeAudioRecorder)
SETI(MeAudioRecorder, setAudioEncoder, enc)
SETI(MeAudioRecorder, setAudioEncodingBitRate, bitrate)
SETI(MeAudioRecorder, setAudioChannels, ch)
SETI(MeAudioRecorder, setAudioSamplingRate, rate)
SETS(MeAudioRecorder, setOutputFile, out)
M(void, MeAudioRecorder, prepare) { GET; rec_prepare(e, s, s && s->enc == 1); }
M(void, MeAudioRecorder, start) { rec_start(e, get(e, o)); }
M(void, MeAudioRecorder, stop) { rec_stop(e, get(e, o)); }
M(void, MeAudioRecorder, writeAudioData, jshortArray b, jint n) {
	GET;
	jshort *p; int i;
	if (!s || s->state != STARTED || !b) return;
	if (n > (*e)->GetArrayLength(e, b)) n = (*e)->GetArrayLength(e, b);
	if (n <= 0 || !(p = (*e)->GetShortArrayElements(e, b, NULL))) return;
	for (i = 0; i < n; i++) le(s->f, (unsigned short)p[i], 2);
	s->bytes += 2L * n;
	(*e)->ReleaseShortArrayElements(e, b, p, JNI_ABORT);
}

LIFE(MeVideoRecorder)
SETS(MeVideoRecorder, setOutputFile, out)
SETI(MeVideoRecorder, setVideoFrameRate, fps)
SETI(MeVideoRecorder, setVideoEncodingBitRate, bitrate)
SETI(MeVideoRecorder, setVideoEncoder, venc)
M(void, MeVideoRecorder, setVideoSize, jint w, jint h) { GET; if (s) { s->w = w; s->h = h; } }
M(void, MeVideoRecorder, prepare) { rec_prepare(e, get(e, o), 0); }
M(void, MeVideoRecorder, start) { rec_start(e, get(e, o)); }
M(void, MeVideoRecorder, stop) { rec_stop(e, get(e, o)); }
M(void, MeVideoRecorder, writeVideoData, jbyteArray b, jint n) {
	GET;
	jbyte *p;
	if (!s || s->state != STARTED || !b) return;
	if (n > (*e)->GetArrayLength(e, b)) n = (*e)->GetArrayLength(e, b);
	if (n <= 0 || !(p = (*e)->GetByteArrayElements(e, b, NULL))) return;
	s->bytes += (long)fwrite(p, 1, n, s->f);
	(*e)->ReleaseByteArrayElements(e, b, p, JNI_ABORT);
}

LIFE(MeMuxer)
SETS(MeMuxer, setInputVideoFile, inV)
SETS(MeMuxer, setInputAudioFile, inA)
SETS(MeMuxer, setOutputFile, out)
static int readable(const char *p) { FILE *f = p ? fopen(p, "rb") : NULL; if (f) fclose(f); return f != NULL; }
M(void, MeMuxer, prepare) {
	GET;
	if (!s || s->state == STARTED || !s->out || !readable(s->inV) || !readable(s->inA)) ISE("muxer: inputs unreadable or output unset");
	else s->state = PREPARED;
}
M(void, MeMuxer, start) {
	GET;
	const char *in[2], *tag[2] = { "vide", "soun" };
	char buf[8192]; int i; size_t n; long len; FILE *f, *out;
	if (!s || s->state != PREPARED) { ISE("muxer: not prepared"); return; }
	if (!(out = fopen(s->out, "wb"))) { ISE("muxer: cannot open the output file"); return; }
	in[0] = s->inV; in[1] = s->inA;
	for (i = 0; i < 2; i++) {
		if (!(f = fopen(in[i], "rb"))) continue;
		fseek(f, 0, SEEK_END); len = ftell(f); fseek(f, 0, SEEK_SET);
		for (n = 32; n; n -= 8) fputc((int)((len + 8) >> (n - 8) & 255), out); /* big-endian size */
		fputs(tag[i], out);
		while ((n = fread(buf, 1, sizeof buf, f)) > 0) fwrite(buf, 1, n, out);
		fclose(f);
	}
	fclose(out);
	s->state = STARTED;
	post(e, o, s, MEDIA_COMPLETE, 0, 0, NULL);
}
M(void, MeMuxer, stop) { GET; if (!s || (s->state != STARTED && s->state != PREPARED)) ISE("muxer: not started"); else s->state = STOPPED; }

/* MePlayer: states as android.media.MediaPlayer's. */
static void pupd(JNIEnv *e, jobject o, St *s) {
	jlong t;
	if (s->state != STARTED) return;
	t = now_ms();
	s->pos += t - s->t0;
	s->t0 = t;
	if (s->dur > 0 && s->pos >= s->dur) {
		s->pos = s->dur;
		s->state = COMPLETED;
		post(e, o, s, MEDIA_COMPLETE, 0, 0, NULL);
	}
}
static unsigned long rd(const unsigned char *p, int n) { unsigned long v = 0; while (n--) v = v << 8 | p[n]; return v; }
#define P(ret, n, ...) M(ret, MePlayer, n, ##__VA_ARGS__)
P(void, native_1setup, jobject r) { make(e, o, r); }
P(void, native_1release) { drop(e, o); }
P(void, native_1finalize) { drop(e, o); }
P(void, native_1setAudioStreamType, jint t) { GET; if (s) s->stream = t; }
P(void, native_1setSurface, jobject surface) { GET; if (s) s->surface = surface != NULL; }
P(void, native_1setSurface1, jobject self, jobject bmp) { GET; if (s) s->surface = bmp != NULL; }
P(jint, native_1getVideoWidth) { return 0; }
P(jint, native_1getVideoHeight) { return 0; }
P(void, native_1setDataSource, jstring url) {
	GET;
	if (!url) IAE("null data source");
	else if (!s || s->state != IDLE) ISE("player: data source already set");
	else { s->url = dupj(e, url); s->state = INIT; }
}
P(void, native_1prepare) {
	GET;
	const char *p; unsigned char h[44]; unsigned long bits; FILE *f;
	if (!s || (s->state != INIT && s->state != STOPPED)) { ISE("player: no data source"); return; }
	p = !strncmp(s->url, "file://", 7) ? s->url + 7 : s->url;
	s->dur = 0;
	if (*p == '/') { /* a local file; anything else is taken for a live stream */
		if (!(f = fopen(p, "rb"))) { thr(e, "java/io/IOException", "player: cannot open the data source"); return; }
		if (fread(h, 1, 44, f) == 44 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)
				&& (bits = rd(h + 24, 4) * rd(h + 22, 2) * rd(h + 34, 2)))
			s->dur = (jlong)(rd(h + 40, 4) * 8000ULL / bits);
		fclose(f);
	}
	s->pos = 0; s->state = PREPARED;
	post(e, o, s, MEDIA_PREPARED, 0, 0, NULL);
}
P(void, native_1start) {
	GET;
	if (!s || s->state < PREPARED || s->state == STOPPED) { ISE("player: not prepared"); return; }
	if (s->state == STARTED) return;
	if (s->state == COMPLETED) s->pos = 0;
	s->t0 = now_ms();
	s->state = STARTED;
}
P(void, native_1pause) {
	GET;
	if (s) pupd(e, o, s);
	if (!s || s->state < STARTED || s->state == STOPPED) ISE("player: not started");
	else if (s->state == STARTED) s->state = PAUSED;
}
P(void, native_1stop) {
	GET;
	if (!s || s->state < PREPARED) { ISE("player: not prepared"); return; }
	s->state = STOPPED; s->pos = 0;
	s->suspended = 0;
}
P(void, native_1seekTo, jint ms) {
	GET;
	if (s) pupd(e, o, s);
	if (!s || s->state < PREPARED || s->state == STOPPED) { ISE("player: not prepared"); return; }
	s->pos = ms < 0 ? 0 : s->dur > 0 && ms > s->dur ? s->dur : ms;
	s->t0 = now_ms();
	if (s->state == COMPLETED) s->state = PAUSED;
	post(e, o, s, MEDIA_SEEK_COMPLETE, 0, 0, NULL);
}
P(jboolean, native_1isPlaying) { GET; if (s) pupd(e, o, s); return s && s->state == STARTED; }
P(jint, native_1getCurrentPosition) { GET; if (!s) return 0; pupd(e, o, s); return (jint)s->pos; }
P(jint, native_1getDuration) { GET; return s ? (jint)s->dur : 0; }
P(jint, native_1suspend_1resume, jboolean suspend) {
	GET;
	if (!s || s->state == IDLE) return -1;
	pupd(e, o, s);
	if (suspend && s->state == STARTED) { s->state = PAUSED; s->suspended = 1; }
	else if (!suspend && s->suspended) { s->suspended = 0; s->t0 = now_ms(); s->state = STARTED; }
	return 0;
}
P(void, native_1reset) {
	GET;
	if (!s) return;
	free(s->url); s->url = NULL;
	s->state = IDLE; s->pos = s->dur = 0;
	s->suspended = 0;
}

/* Frames and bitmaps. fmt: 4 = RGBA, 3 = NV21, 1 = grey. */
static int fmtof(jsize n, int w, int h) {
	long a = (long)w * h;
	if (w <= 0 || h <= 0) return 0;
	return n >= 4 * a ? 4 : n >= a * 3 / 2 && !(w & 1) && !(h & 1) ? 3 : n >= a ? 1 : 0;
}
static int clip(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }
static jint argb(const unsigned char *p, int fmt, int w, int h, int x, int y) {
	const unsigned char *q; int c, d, f;
	if (fmt == 4) { q = p + 4 * ((long)y * w + x); return (jint)((unsigned)q[3] << 24 | q[0] << 16 | q[1] << 8 | q[2]); }
	c = p[(long)y * w + x];
	if (fmt == 1) return (jint)(0xFF000000u | c * 0x010101u);
	q = p + (long)w * h + (long)(y / 2) * w + (x & ~1); /* V, U */
	c = 298 * (c - 16); d = q[1] - 128; f = q[0] - 128;
	return (jint)(0xFF000000u | clip((c + 409 * f + 128) >> 8) << 16 | clip((c - 100 * d - 208 * f + 128) >> 8) << 8
			| clip((c + 516 * d + 128) >> 8));
}
static void bsize(JNIEnv *e, jobject bmp, int *w, int *h) {
	jclass c = (*e)->GetObjectClass(e, bmp);
	*w = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getWidth", "()I"));
	*h = (*e)->ExceptionCheck(e) ? 0 : (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getHeight", "()I"));
	(*e)->DeleteLocalRef(e, c);
}
/* Draws a w*h frame at the bitmap's top left through Bitmap.setPixels, clipped to the bitmap. */
static void tobmp(JNIEnv *e, jobject bmp, const unsigned char *p, int fmt, int w, int h) {
	int bw, bh, x, y; jint *px; jintArray a; jclass c;
	bsize(e, bmp, &bw, &bh);
	if ((*e)->ExceptionCheck(e)) return;
	if (bw > w) bw = w;
	if (bh > h) bh = h;
	if (bw <= 0 || bh <= 0 || !(px = malloc(sizeof(jint) * bw * bh))) return;
	for (y = 0; y < bh; y++)
		for (x = 0; x < bw; x++) px[y * bw + x] = argb(p, fmt, w, h, x, y);
	a = (*e)->NewIntArray(e, bw * bh);
	(*e)->SetIntArrayRegion(e, a, 0, bw * bh, px);
	free(px);
	c = (*e)->GetObjectClass(e, bmp);
	(*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, c, "setPixels", "([IIIIIII)V"), a, 0, bw, 0, 0, bw, bh);
	(*e)->ExceptionCheck(e);
	(*e)->DeleteLocalRef(e, c);
	(*e)->DeleteLocalRef(e, a);
}
static void rot(const unsigned char *s, unsigned char *d, int w, int h, int es) { /* 90 degrees clockwise */
	int x, y;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) memcpy(d + ((long)x * h + (h - 1 - y)) * es, s + ((long)y * w + x) * es, es);
}
JNIEXPORT void JNICALL Java_com_mirera_media_MeImage_rotate_190_1right(JNIEnv *e, jobject o, jbyteArray b, jint w, jint h, jobject img) {
	int fmt = b ? fmtof((*e)->GetArrayLength(e, b), w, h) : 0;
	long a = (long)w * h, n = fmt == 4 ? 4 * a : fmt == 3 ? a * 3 / 2 : a;
	unsigned char *p, *t;
	if (!fmt) { IAE("rotate_90_right: frame shorter than width*height"); return; }
	if (!(t = malloc(n)) || !(p = (unsigned char *)(*e)->GetByteArrayElements(e, b, NULL))) { free(t); return; }
	rot(p, t, w, h, fmt == 4 ? 4 : 1);
	if (fmt == 3) rot(p + a, t + a, w / 2, h / 2, 2);
	memcpy(p, t, n);
	(*e)->ReleaseByteArrayElements(e, b, (jbyte *)p, 0);
	if (img) tobmp(e, img, t, fmt, h, w);
	free(t);
}

/* MeHello: pushes go nowhere but a loop back to the Get calls. */
#define H(ret, n, ...) M(ret, MeHello, n, ##__VA_ARGS__)
H(jint, nativesetup, jstring url) { St *s = make(e, o, NULL); if (!s) return -1; s->url = dupj(e, url); return 0; }
H(jint, nativeclose) { drop(e, o); return 0; }
H(jint, nativeAudioOpen, jobject activity, jobject bmp) { GET; if (!s) return -1; s->opened = 1; return 0; }
H(jint, nativeAudioClose) { GET; if (!s) return -1; s->opened = 0; return 0; }
H(jint, nativeAudioPlay, jshortArray b) {
	GET;
	jsize n = b ? (*e)->GetArrayLength(e, b) : 0;
	if (!s || !s->opened) return -1;
	s->bytes += 2L * n; /* the device plays it */
	return n;
}
H(jint, nativepushAudio, jshortArray b, jint n) {
	GET;
	short *c;
	int i;
	if (!s || !b) return -1;
	if (n > (*e)->GetArrayLength(e, b)) n = (*e)->GetArrayLength(e, b);
	if (n < 0 || !(c = malloc(2 * (size_t)n + 2))) return -1;
	(*e)->GetShortArrayRegion(e, b, 0, n, c);
	if (s->qn == QN) { free(s->aq[s->qh]); s->qh = (s->qh + 1) % QN; s->qn--; }
	i = (s->qh + s->qn++) % QN;
	s->aq[i] = c; s->an[i] = n;
	return n;
}
H(jshortArray, nativeAudioGet) {
	GET;
	jshortArray r; int i;
	if (!s || !s->qn) return NULL;
	i = s->qh;
	s->qh = (s->qh + 1) % QN;
	s->qn--;
	if ((r = (*e)->NewShortArray(e, s->an[i]))) (*e)->SetShortArrayRegion(e, r, 0, s->an[i], s->aq[i]);
	free(s->aq[i]);
	return r;
}
H(jint, nativepushVideo, jbyteArray b, jint n) {
	GET;
	if (!s || !b) return -1;
	if (n > (*e)->GetArrayLength(e, b)) n = (*e)->GetArrayLength(e, b);
	if (n < 0) return -1;
	free(s->vf);
	if (!(s->vf = malloc((size_t)n + 1))) return -1;
	(*e)->GetByteArrayRegion(e, b, 0, n, s->vf);
	s->vn = n;
	return n;
}
H(jint, nativeVideoGet, jobject bmp) {
	GET;
	int w, h, fmt;
	if (!s || !s->vf || !bmp) return -1;
	bsize(e, bmp, &w, &h);
	if ((*e)->ExceptionCheck(e) || !(fmt = fmtof(s->vn, w, h))) return -1;
	tobmp(e, bmp, (unsigned char *)s->vf, fmt, w, h);
	return 0;
}
