/*
 * STAND-IN for the loader's native library behind com.misarel.everisk.util.FR (the maker's own
 * library is not available). Built by the Maven build with gcc into libfr.so, which Agent.init
 * loads by its path. Only the natives the SDK calls are here, each doing plain Linux work:
 * file syscalls, /proc/self/maps, symbol look-ups through the dynamic linker, a clock-rate
 * probe, and an inotify watch that reports through MemModify.sendModifyMsg.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <fcntl.h>
#include <link.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/inotify.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>

#define FR(name) Java_com_misarel_everisk_util_FR_##name

static JavaVM *g_vm;
static jclass g_engine; /* CheckerEngine, kept from the loading class loader */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* ---- file syscalls ---- */

JNIEXPORT jint JNICALL FR(so)(JNIEnv *env, jclass c, jstring path, jint flags, jint mode) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(p, flags, mode);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return fd;
}

JNIEXPORT jint JNICALL FR(sr)(JNIEnv *env, jclass c, jint fd, jbyteArray buf, jint len) {
    jsize n = (*env)->GetArrayLength(env, buf);
    if (len > n) len = n;
    if (len <= 0) return 0;
    char *tmp = malloc(len);
    ssize_t r = read(fd, tmp, len);
    if (r > 0) (*env)->SetByteArrayRegion(env, buf, 0, r, (jbyte *) tmp);
    free(tmp);
    return (jint) r;
}

JNIEXPORT jint JNICALL FR(sw)(JNIEnv *env, jclass c, jint fd, jbyteArray buf, jint len) {
    jsize n = (*env)->GetArrayLength(env, buf);
    if (len > n) len = n;
    if (len <= 0) return 0;
    char *tmp = malloc(len);
    (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) tmp);
    ssize_t r = write(fd, tmp, len);
    free(tmp);
    return (jint) r;
}

JNIEXPORT jint JNICALL FR(sc)(JNIEnv *env, jclass c, jint fd) {
    return close(fd);
}

JNIEXPORT jboolean JNICALL FR(se)(JNIEnv *env, jclass c, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int r = access(p, F_OK);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r == 0;
}

/* ---- maps ---- */

static char *read_all(const char *path) {
    int fd = open(path, O_RDONLY);
    if (fd < 0) return NULL;
    size_t cap = 65536, len = 0;
    char *buf = malloc(cap);
    ssize_t r;
    while ((r = read(fd, buf + len, cap - len - 1)) > 0) {
        len += r;
        if (cap - len < 4096) buf = realloc(buf, cap *= 2);
    }
    close(fd);
    buf[len] = 0;
    return buf;
}

JNIEXPORT jstring JNICALL FR(io)(JNIEnv *env, jclass c) {
    char *maps = read_all("/proc/self/maps");
    if (maps == NULL) return NULL;
    jstring s = (*env)->NewStringUTF(env, maps);
    free(maps);
    return s;
}

/* ---- symbols, through the dynamic linker ---- */

/* The loaded library holding addr, or NULL. */
static void *lib_at(uintptr_t addr, Dl_info *info) {
    if (!dladdr((void *) addr, info) || info->dli_fname == NULL) return NULL;
    return dlopen(info->dli_fname, RTLD_LAZY | RTLD_NOLOAD);
}

/* func as defined in the library of handle h (not in one of its dependencies), or 0. */
static uintptr_t own_sym(void *h, const char *func, struct link_map **lm) {
    Dl_info si, li;
    void *s = dlsym(h, func);
    if (s == NULL || dlinfo(h, RTLD_DI_LINKMAP, lm) != 0) return 0;
    if (!dladdr(s, &si) || !dladdr((void *) (*lm)->l_ld, &li) || si.dli_fbase != li.dli_fbase) return 0;
    return (uintptr_t) s;
}

static uintptr_t parse_addr(JNIEnv *env, jstring s) {
    const char *p = (*env)->GetStringUTFChars(env, s, NULL);
    uintptr_t a = (uintptr_t) strtoull(p, NULL, 16);
    (*env)->ReleaseStringUTFChars(env, s, p);
    return a;
}

/* ia: where the library mapped at base resolves func (its GOT view). */
JNIEXPORT jlong JNICALL FR(ia)(JNIEnv *env, jclass c, jstring base, jstring name) {
    Dl_info info;
    void *h = lib_at(parse_addr(env, base), &info);
    if (h == NULL) return 0;
    const char *f = (*env)->GetStringUTFChars(env, name, NULL);
    void *s = dlsym(h, f);
    (*env)->ReleaseStringUTFChars(env, name, f);
    dlclose(h);
    return (jlong) (uintptr_t) s;
}

/* iy: the first 8 bytes of func in memory, in the library mapped at base. */
JNIEXPORT jlong JNICALL FR(iy)(JNIEnv *env, jclass c, jstring base, jstring name) {
    Dl_info info;
    struct link_map *lm;
    jlong head = 0;
    void *h = lib_at(parse_addr(env, base), &info);
    if (h == NULL) return 0;
    const char *f = (*env)->GetStringUTFChars(env, name, NULL);
    uintptr_t s = own_sym(h, f, &lm);
    if (s) memcpy(&head, (void *) s, sizeof head);
    (*env)->ReleaseStringUTFChars(env, name, f);
    dlclose(h);
    return head;
}

/* in: offset of func from the start of the executable mapping that holds it. */
JNIEXPORT jlong JNICALL FR(in)(JNIEnv *env, jclass c, jstring path, jstring name) {
    struct link_map *lm;
    jlong off = 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *f = (*env)->GetStringUTFChars(env, name, NULL);
    void *h = dlopen(p, RTLD_LAZY | RTLD_NOLOAD);
    uintptr_t s = h ? own_sym(h, f, &lm) : 0;
    char *maps = s ? read_all("/proc/self/maps") : NULL;
    for (char *line = maps; line && *line; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL) {
        unsigned long start, end;
        if (sscanf(line, "%lx-%lx", &start, &end) == 2 && s >= start && s < end) {
            off = (jlong) (s - start);
            break;
        }
    }
    free(maps);
    if (h) dlclose(h);
    (*env)->ReleaseStringUTFChars(env, name, f);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return off;
}

struct seg_query { const char *name; uintptr_t bias, vaddr; off_t off; };

static int find_seg(struct dl_phdr_info *info, size_t size, void *data) {
    struct seg_query *q = data;
    if (info->dlpi_addr != q->bias || info->dlpi_name == NULL || strcmp(info->dlpi_name, q->name) != 0) return 0;
    for (int i = 0; i < info->dlpi_phnum; i++) {
        const ElfW(Phdr) *ph = &info->dlpi_phdr[i];
        if (ph->p_type == PT_LOAD && q->vaddr >= ph->p_vaddr && q->vaddr < ph->p_vaddr + ph->p_filesz) {
            q->off = (off_t) (q->vaddr - ph->p_vaddr + ph->p_offset);
            return 1;
        }
    }
    return 0;
}

/* ix: the first 8 bytes of func as they stand in the library file. */
JNIEXPORT jlong JNICALL FR(ix)(JNIEnv *env, jclass c, jstring path, jstring name) {
    struct link_map *lm;
    jlong head = 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *f = (*env)->GetStringUTFChars(env, name, NULL);
    void *h = dlopen(p, RTLD_LAZY | RTLD_NOLOAD);
    uintptr_t s = h ? own_sym(h, f, &lm) : 0;
    if (s) {
        struct seg_query q = { lm->l_name, lm->l_addr, s - lm->l_addr, -1 };
        int fd;
        if (dl_iterate_phdr(find_seg, &q) && q.off >= 0 && (fd = open(p, O_RDONLY)) >= 0) {
            if (pread(fd, &head, sizeof head, q.off) != sizeof head) head = 0;
            close(fd);
        }
    }
    if (h) dlclose(h);
    (*env)->ReleaseStringUTFChars(env, name, f);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return head;
}

/* iz: a hooked Java method is turned native; answer from the method's modifiers as the VM shows them. */
JNIEXPORT jboolean JNICALL FR(iz)(JNIEnv *env, jclass c, jboolean isArt, jint sdk,
                                  jstring cls, jstring method, jstring sig) {
    const char *cn = (*env)->GetStringUTFChars(env, cls, NULL);
    const char *mn = (*env)->GetStringUTFChars(env, method, NULL);
    const char *sn = (*env)->GetStringUTFChars(env, sig, NULL);
    char *name = strdup(cn);
    for (char *q = name; *q; q++) if (*q == '.') *q = '/';
    jboolean hooked = JNI_FALSE;
    jclass k = (*env)->FindClass(env, name);
    if (k != NULL) {
        jboolean isStatic = JNI_FALSE;
        jmethodID m = (*env)->GetMethodID(env, k, mn, sn);
        if (m == NULL) {
            (*env)->ExceptionClear(env);
            isStatic = JNI_TRUE;
            m = (*env)->GetStaticMethodID(env, k, mn, sn);
        }
        if (m != NULL) {
            jobject r = (*env)->ToReflectedMethod(env, k, m, isStatic);
            jmethodID gm = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r), "getModifiers", "()I");
            hooked = ((*env)->CallIntMethod(env, r, gm) & 0x0100) != 0; /* ACC_NATIVE */
        }
    }
    (*env)->ExceptionClear(env);
    free(name);
    (*env)->ReleaseStringUTFChars(env, sig, sn);
    (*env)->ReleaseStringUTFChars(env, method, mn);
    (*env)->ReleaseStringUTFChars(env, cls, cn);
    return hooked;
}

/* ---- speed probe ---- */

static double secs(clockid_t id, int kernel) {
    struct timespec ts;
    if (kernel) syscall(SYS_clock_gettime, id, &ts); /* straight to the kernel */
    else clock_gettime(id, &ts);                     /* the clock the app sees */
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* at: >0 when the app's clock runs fast against the kernel's, <0 when slow, 0 when even. */
JNIEXPORT jint JNICALL FR(at)(JNIEnv *env, jclass c) {
    double a0 = secs(CLOCK_MONOTONIC, 0), k0 = secs(CLOCK_MONOTONIC, 1);
    struct timespec d = { 0, 200 * 1000 * 1000 };
    nanosleep(&d, NULL);
    double a1 = secs(CLOCK_MONOTONIC, 0), k1 = secs(CLOCK_MONOTONIC, 1);
    double rate = (a1 - a0) / (k1 - k0);
    return rate > 1.25 ? 1 : rate < 0.8 ? -1 : 0;
}

/* ---- memory watch ---- */

struct watch { int fd; int wd[2]; char path[2][64]; };

static void report(JNIEnv *env, const char *file, const char *event) {
    jmethodID gi = (*env)->GetStaticMethodID(env, g_engine, "getInstance", "()Lcom/misarel/everisk/checkers/CheckerEngine;");
    jmethodID gc = (*env)->GetMethodID(env, g_engine, "getChecker", "(Ljava/lang/String;)Lcom/misarel/everisk/checkers/Checker;");
    jobject engine = gi && gc ? (*env)->CallStaticObjectMethod(env, g_engine, gi) : NULL;
    jobject checker = NULL;
    jmethodID send = NULL;
    if (!(*env)->ExceptionCheck(env) && engine != NULL)
        checker = (*env)->CallObjectMethod(env, engine, gc, (*env)->NewStringUTF(env, "modify"));
    if (!(*env)->ExceptionCheck(env) && checker != NULL)
        send = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, checker), "sendModifyMsg",
                                   "(Ljava/lang/String;Ljava/lang/String;)V");
    if (!(*env)->ExceptionCheck(env) && send != NULL)
        (*env)->CallVoidMethod(env, checker, send, (*env)->NewStringUTF(env, file), (*env)->NewStringUTF(env, event));
    (*env)->ExceptionClear(env);
}

static void *watch_loop(void *arg) {
    struct watch *w = arg;
    JNIEnv *env;
    char buf[4096] __attribute__((aligned(__alignof__(struct inotify_event))));
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    for (;;) {
        ssize_t n = read(w->fd, buf, sizeof buf);
        if (n <= 0) break;
        for (char *q = buf; q < buf + n;) {
            struct inotify_event *e = (struct inotify_event *) q;
            const char *file = e->wd == w->wd[0] ? w->path[0] : w->path[1];
            (*env)->PushLocalFrame(env, 16);
            report(env, file, (e->mask & IN_MODIFY) ? "modify" : "open");
            (*env)->PopLocalFrame(env, NULL);
            q += sizeof *e + e->len;
        }
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* no: watch /proc/<pid>/mem and /proc/<pid>/pagemap for opens and writes. */
JNIEXPORT jboolean JNICALL FR(no)(JNIEnv *env, jclass c, jint pid) {
    if (g_engine == NULL) {
        jclass k = (*env)->FindClass(env, "com/misarel/everisk/checkers/CheckerEngine");
        if (k == NULL) { (*env)->ExceptionClear(env); return JNI_FALSE; }
        g_engine = (*env)->NewGlobalRef(env, k);
    }
    struct watch *w = calloc(1, sizeof *w);
    w->fd = inotify_init1(IN_CLOEXEC);
    snprintf(w->path[0], sizeof w->path[0], "/proc/%d/mem", pid);
    snprintf(w->path[1], sizeof w->path[1], "/proc/%d/pagemap", pid);
    for (int i = 0; i < 2; i++) w->wd[i] = w->fd < 0 ? -1 : inotify_add_watch(w->fd, w->path[i], IN_OPEN | IN_MODIFY);
    if (w->wd[0] < 0 && w->wd[1] < 0) {
        if (w->fd >= 0) close(w->fd);
        free(w);
        return JNI_FALSE;
    }
    pthread_t t;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    int r = pthread_create(&t, &attr, watch_loop, w);
    pthread_attr_destroy(&attr);
    return r == 0;
}
