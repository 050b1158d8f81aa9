/*
 * Stand-in for the calculator engine (native library hp15c). The real engine is closed code that
 * no registry serves; this one is a plain four-level RPN stack with ten registers, enough for the
 * app's own code to run: no programs, no shifted functions and no key-hold behaviour.
 *
 * It reaches back only through what calculator keeps for it: handleKeybuffer(int) (3: is the
 * buffer empty, 1: pop a key), updateLcd(String), and Application_15c.filesPath for its state
 * file. The display string is the LCD text followed by 11 annunciator flags ('0' or '1') in
 * LcdView's label order: -, *, USER, f, g, BEGIN, G, RAD, D.MY, C, PRGM.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KEY_ENTER 25
#define KEY_F 31
#define KEY_G 32
#define KEY_STO 33
#define KEY_RCL 34

/* Keys of the digits 0 to 9, by KeyboardInput's numbers */
static const int digitKeys[10] = { 36, 26, 27, 28, 16, 17, 18, 6, 7, 8 };

static double stack[4]; /* X, Y, Z, T */
static double regs[10];
static char entry[16];  /* the digits as typed, empty when no number is being typed */
static int lift;        /* the next number typed pushes X up first */
static int shift;       /* KEY_F or KEY_G while lit, else 0 */
static int pending;     /* KEY_STO or KEY_RCL waiting for a register digit, else 0 */
static int error;
static int swapped;     /* '.' and ',' swap roles in the display */
static char display[40];

static void clearAll(void) {
	memset(stack, 0, sizeof stack);
	memset(regs, 0, sizeof regs);
	entry[0] = 0;
	lift = 1;
	shift = pending = error = swapped = 0;
}

static void push(void) {
	stack[3] = stack[2];
	stack[2] = stack[1];
	stack[1] = stack[0];
}

/* X takes the result of a two-number operation and the stack drops. */
static void drop(double result) {
	stack[0] = result;
	stack[1] = stack[2];
	stack[2] = stack[3];
}

static int digitOf(int key) {
	for (int d = 0; d < 10; d++)
		if (digitKeys[d] == key)
			return d;
	return -1;
}

static void type(char c) {
	size_t n = strlen(entry);
	if (n == 0) {
		if (lift)
			push();
		stack[0] = 0;
		if (c == '.')
			entry[n++] = '0';
	} else if ((c == '.' && strchr(entry, '.')) || n - (strchr(entry, '.') != NULL) >= 10) {
		return;
	}
	entry[n] = c;
	entry[n + 1] = 0;
	stack[0] = copysign(atof(entry), stack[0]);
}

static void press(int key) {
	int digit = digitOf(key);
	double x = stack[0];
	double y = stack[1];
	// An error, or a lit f or g, takes the next key and goes out.
	if (error || (shift && key != KEY_F && key != KEY_G)) {
		error = shift = 0;
		return;
	}
	if (pending && digit >= 0) {
		if (pending == KEY_STO) {
			regs[digit] = x;
		} else {
			if (lift)
				push();
			stack[0] = regs[digit];
		}
		pending = 0;
		lift = 1;
		return;
	}
	pending = 0;
	switch (key) {
	case 37:
		type('.');
		return;
	case 5: // CHS
		stack[0] = -x;
		return;
	case 24: // back arrow
		if (entry[0])
			entry[strlen(entry) - 1] = 0;
		if (entry[0]) {
			stack[0] = copysign(atof(entry), x);
		} else {
			stack[0] = 0;
			lift = 0;
		}
		return;
	case KEY_ENTER:
		entry[0] = 0;
		push();
		lift = 0;
		return;
	case KEY_F:
	case KEY_G:
		entry[0] = 0;
		shift = key;
		return;
	case KEY_STO:
	case KEY_RCL:
		entry[0] = 0;
		pending = key;
		return;
	case 39:
		drop(y + x);
		break;
	case 29:
		drop(y - x);
		break;
	case 19:
		drop(y * x);
		break;
	case 9:
		if (x == 0)
			error = 1;
		else
			drop(y / x);
		break;
	case 23: // x<>y
		stack[0] = y;
		stack[1] = x;
		break;
	case 22: // roll down
		drop(y);
		stack[3] = x;
		break;
	case 0: // square root
		if (x < 0)
			error = 1;
		else
			stack[0] = sqrt(x);
		break;
	case 4: // 1/x
		if (x == 0)
			error = 1;
		else
			stack[0] = 1 / x;
		break;
	default:
		if (digit >= 0)
			type('0' + digit);
		return;
	}
	entry[0] = 0;
	lift = 1;
}

/* The display in FIX 4, or in scientific form where that does not fit ten digits. */
static const char *show(void) {
	char text[24];
	char *point;
	double x = fabs(stack[0]);
	if (error) {
		strcpy(text, "Error 0");
	} else if (entry[0]) {
		strcpy(text, entry);
	} else {
		snprintf(text, sizeof text, "%.4f", x);
		if (strlen(text) > 11 || (x != 0 && x < 0.00005))
			snprintf(text, sizeof text, "%.4e", x);
	}
	// The display holds no ',' of its own, so the swap turns the point into a comma.
	point = strchr(text, '.');
	if (swapped && point)
		*point = ',';
	snprintf(display, sizeof display, "%s%c00%c%c000000", text, !error && signbit(stack[0]) ? '1' : '0',
			shift == KEY_F ? '1' : '0', shift == KEY_G ? '1' : '0');
	return display;
}

static FILE *openState(JNIEnv *env, const char *mode) {
	char path[4096];
	jclass app = (*env)->FindClass(env, "com/hp/hp15c15/Application_15c");
	jfieldID field = (*env)->GetStaticFieldID(env, app, "filesPath", "Ljava/lang/String;");
	jstring dir = (jstring) (*env)->GetStaticObjectField(env, app, field);
	const char *chars;
	if (dir == NULL)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, dir, NULL);
	snprintf(path, sizeof path, "%s/hp15c.dat", chars);
	(*env)->ReleaseStringUTFChars(env, dir, chars);
	return fopen(path, mode);
}

JNIEXPORT jstring JNICALL Java_com_hp_hp15c15_calculator_ExecuteCalcHP15c(JNIEnv *env, jobject calc) {
	jclass cls = (*env)->GetObjectClass(env, calc);
	jmethodID keyBuffer = (*env)->GetMethodID(env, cls, "handleKeybuffer", "(I)I");
	jmethodID updateLcd = (*env)->GetMethodID(env, cls, "updateLcd", "(Ljava/lang/String;)V");
	jstring text;
	while ((*env)->CallIntMethod(env, calc, keyBuffer, 3) == 0)
		press((*env)->CallIntMethod(env, calc, keyBuffer, 1));
	text = (*env)->NewStringUTF(env, show());
	(*env)->CallVoidMethod(env, calc, updateLcd, text);
	return text;
}

JNIEXPORT void JNICALL Java_com_hp_hp15c15_calculator_keyPressedHP15c(JNIEnv *env, jobject calc, jint keycode,
		jboolean isShifted) {
	// The stand-in has no key-hold behaviour.
}

JNIEXPORT jint JNICALL Java_com_hp_hp15c15_calculator_saveCalcDataHP15c(JNIEnv *env, jobject calc) {
	FILE *f = openState(env, "w");
	if (f == NULL)
		return -1;
	fprintf(f, "%d", swapped);
	for (int i = 0; i < 4; i++)
		fprintf(f, " %.17g", stack[i]);
	for (int i = 0; i < 10; i++)
		fprintf(f, " %.17g", regs[i]);
	return fclose(f) == 0 ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_com_hp_hp15c15_calculator_restoreCalcDataHP15c(JNIEnv *env, jobject calc) {
	FILE *f = openState(env, "r");
	clearAll();
	if (f != NULL) {
		int ok = fscanf(f, "%d", &swapped) == 1;
		for (int i = 0; i < 4 && ok; i++)
			ok = fscanf(f, "%lf", &stack[i]) == 1;
		for (int i = 0; i < 10 && ok; i++)
			ok = fscanf(f, "%lf", &regs[i]) == 1;
		fclose(f);
		if (!ok)
			clearAll();
	}
	return (*env)->NewStringUTF(env, show());
}

JNIEXPORT jstring JNICALL Java_com_hp_hp15c15_calculator_resetCalcHP15c(JNIEnv *env, jobject calc) {
	clearAll();
	return (*env)->NewStringUTF(env, show());
}

JNIEXPORT jstring JNICALL Java_com_hp_hp15c15_calculator_swapDecimalSepHP15c(JNIEnv *env, jobject calc) {
	swapped = !swapped;
	return (*env)->NewStringUTF(env, show());
}
