/*
 * Patcher.patch(old, new, patch): applies a bsdiff 4 patch to old and writes new.
 * The patch: "BSDIFF40", then three 8-byte numbers (control block length, diff block length,
 * new file size), then three bzip2 streams: control (triples x, y, z), diff, extra. For each triple:
 * x bytes of new = diff bytes + old bytes, then y bytes copied from extra, then old moves z bytes.
 * Returns 0 on success, non-zero on any error.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	bz_stream s;
	int open, end;
} stream;

/* bsdiff's numbers: little-endian magnitude, sign in the top bit */
static long long offtin(const unsigned char *b) {
	long long y = b[7] & 0x7F;
	int i;
	for (i = 6; i >= 0; i--)
		y = y * 256 + b[i];
	return (b[7] & 0x80) ? -y : y;
}

static unsigned char *load(const char *path, long *len) {
	unsigned char *buf = NULL;
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
			&& (buf = malloc(*len + 1)) != NULL && fread(buf, 1, *len, f) != (size_t) *len) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	return buf;
}

static int stream_open(stream *st, unsigned char *data, long long len) {
	memset(st, 0, sizeof(*st));
	st->s.next_in = (char *) data;
	st->s.avail_in = (unsigned int) len;
	st->open = BZ2_bzDecompressInit(&st->s, 0, 0) == BZ_OK;
	return st->open ? 0 : -1;
}

/* reads exactly n bytes; -1 when the stream ends early or is corrupt */
static int stream_read(stream *st, unsigned char *out, long long n) {
	while (n > 0) {
		int r;
		unsigned int chunk = n > (1 << 30) ? (1 << 30) : (unsigned int) n;
		st->s.next_out = (char *) out;
		st->s.avail_out = chunk;
		r = BZ2_bzDecompress(&st->s);
		st->end = r == BZ_STREAM_END;
		chunk -= st->s.avail_out;
		if ((r != BZ_OK && r != BZ_STREAM_END) || (chunk == 0 && (r == BZ_STREAM_END || st->s.avail_in == 0)))
			return -1;
		out += chunk;
		n -= chunk;
	}
	return 0;
}

/* 0 when the stream ends here (a truncated or overlong stream does not) */
static int stream_done(stream *st) {
	unsigned char c;
	if (!st->end && stream_read(st, &c, 1) == 0)
		return -1;
	return st->end ? 0 : -1;
}

static int apply(const char *oldPath, const char *newPath, const char *patchPath) {
	long oldSize = 0, patchSize = 0;
	long long ctrlLen, diffLen, newSize, oldPos = 0, newPos = 0, ctrl[3], i;
	unsigned char *old = NULL, *patch = NULL, *out = NULL, buf[24];
	stream ctrlS, diffS, extraS;
	int k, result = -1;
	FILE *f;

	memset(&ctrlS, 0, sizeof(ctrlS));
	memset(&diffS, 0, sizeof(diffS));
	memset(&extraS, 0, sizeof(extraS));
	if ((patch = load(patchPath, &patchSize)) == NULL || (old = load(oldPath, &oldSize)) == NULL)
		goto done;
	if (patchSize < 32 || memcmp(patch, "BSDIFF40", 8) != 0)
		goto done;
	ctrlLen = offtin(patch + 8);
	diffLen = offtin(patch + 16);
	newSize = offtin(patch + 24);
	if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || ctrlLen + diffLen > patchSize - 32
			|| (out = malloc(newSize + 1)) == NULL
			|| stream_open(&ctrlS, patch + 32, ctrlLen) || stream_open(&diffS, patch + 32 + ctrlLen, diffLen)
			|| stream_open(&extraS, patch + 32 + ctrlLen + diffLen, patchSize - 32 - ctrlLen - diffLen))
		goto done;

	while (newPos < newSize) {
		if (stream_read(&ctrlS, buf, 24))
			goto done;
		for (k = 0; k < 3; k++)
			ctrl[k] = offtin(buf + 8 * k);
		if (ctrl[0] < 0 || ctrl[1] < 0 || ctrl[0] > newSize - newPos || ctrl[1] > newSize - newPos - ctrl[0])
			goto done;
		if (stream_read(&diffS, out + newPos, ctrl[0]))
			goto done;
		for (i = 0; i < ctrl[0]; i++)
			if (oldPos + i >= 0 && oldPos + i < oldSize)
				out[newPos + i] += old[oldPos + i];
		newPos += ctrl[0];
		oldPos += ctrl[0];
		if (stream_read(&extraS, out + newPos, ctrl[1]))
			goto done;
		newPos += ctrl[1];
		oldPos += ctrl[2];
	}
	if (stream_done(&ctrlS) || stream_done(&diffS) || stream_done(&extraS))
		goto done;

	if ((f = fopen(newPath, "wb")) != NULL) {
		result = fwrite(out, 1, newSize, f) == (size_t) newSize ? 0 : -1;
		if (fclose(f) != 0)
			result = -1;
	}
done:
	if (ctrlS.open)
		BZ2_bzDecompressEnd(&ctrlS.s);
	if (diffS.open)
		BZ2_bzDecompressEnd(&diffS.s);
	if (extraS.open)
		BZ2_bzDecompressEnd(&extraS.s);
	free(old);
	free(patch);
	free(out);
	return result;
}

JNIEXPORT jint JNICALL Java_com_ixvezo_dzfs_utils_Patcher_patch(JNIEnv *env, jclass cls, jstring oldPath, jstring newPath, jstring patchPath) {
	const char *o = (*env)->GetStringUTFChars(env, oldPath, NULL);
	const char *n = (*env)->GetStringUTFChars(env, newPath, NULL);
	const char *p = (*env)->GetStringUTFChars(env, patchPath, NULL);
	jint result = apply(o, n, p);
	(*env)->ReleaseStringUTFChars(env, oldPath, o);
	(*env)->ReleaseStringUTFChars(env, newPath, n);
	(*env)->ReleaseStringUTFChars(env, patchPath, p);
	return result;
}
