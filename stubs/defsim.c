/*
 * Stand-in for the defsim command-line module of the DefSim hardware device (the device is not
 * here). It lists one device, "Defsim0", reads the circuit from ../circuits/circuits.xml beside
 * its own directory and the vectors from the .tst file, runs them through the device behaviour
 * in device_model.h, and gives the results in the layout that TstFile and TestResult read:
 *   defsim -devlist
 *   defsim -device N -circuit ID (-all_defects | -saf_defects | -single_defect ID -table -quiet)
 *          [-bicm] file.tst
 * Multi-defect runs rewrite the .tst file with .PATTERNS, .TABLE, .FAULTS and .COVERAGE;
 * a single-defect run prints one line per vector. Errors go to stderr with exit status 1.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include "device_model.h"

#define DEVICE_NAME "Defsim0"
#define MAX_DEFECTS 256
#define MAX_VECTORS 4096

struct defect { int id, saf, row, col; };

static int n_inputs, n_outputs, circuit_row, circuit_col, n_defects;
static struct defect defects[MAX_DEFECTS];
static int n_vectors;
static unsigned char vectors[MAX_VECTORS];

static void die(const char *message, const char *arg)
{
    fprintf(stderr, "defsim: %s%s\n", message, arg ? arg : "");
    exit(1);
}

static char *read_file(const char *path)
{
    FILE *f = fopen(path, "rb");
    char *buf;
    long n;
    if (!f)
        die("cannot open file ", path);
    fseek(f, 0, SEEK_END);
    n = ftell(f);
    rewind(f);
    buf = malloc(n + 1);
    n = (long)fread(buf, 1, n, f);
    buf[n] = 0;
    fclose(f);
    return buf;
}

/* Copies attribute 'name' of the tag starting at 'tag' into out; returns 0 when absent. */
static int attr(const char *tag, const char *name, char *out, size_t size)
{
    const char *end = strchr(tag, '>'), *p = tag;
    char key[64];
    size_t n;
    snprintf(key, sizeof key, " %s=\"", name);
    while ((p = strstr(p, key)) != NULL && p < end) {
        p += strlen(key);
        n = strcspn(p, "\"");
        if (n >= size)
            n = size - 1;
        memcpy(out, p, n);
        out[n] = 0;
        return 1;
    }
    return 0;
}

static int octal(const char *tag, const char *name)
{
    char v[32];
    if (!attr(tag, name, v, sizeof v))
        die("circuits.xml: missing attribute ", name);
    return (int)strtol(v, NULL, 8);
}

/* Value of <param name="name" value="..."/> inside the circuit element [start, end). */
static int param(const char *start, const char *end, const char *name, char *out, size_t size)
{
    const char *p = start;
    char v[64];
    while ((p = strstr(p, "<param ")) != NULL && p < end) {
        if (attr(p, "name", v, sizeof v) && strcmp(v, name) == 0)
            return attr(p, "value", out, size);
        p++;
    }
    return 0;
}

static int count_list(const char *s)
{
    int n = *s ? 1 : 0;
    for (; *s; s++)
        n += *s == ',';
    return n;
}

static void load_circuit(const char *xml_path, const char *id)
{
    char *xml = read_file(xml_path), *p = xml, *end, v[256];
    while ((p = strstr(p, "<circuit ")) != NULL) {
        end = strstr(p, "</circuit>");
        if (!end)
            break;
        if (attr(p, "id", v, sizeof v) && strcmp(v, id) == 0) {
            n_inputs = param(p, end, "inputs", v, sizeof v) ? count_list(v) : 0;
            n_outputs = param(p, end, "outputs", v, sizeof v) ? count_list(v) : 0;
            circuit_col = param(p, end, "col", v, sizeof v) ? (int)strtol(v, NULL, 8) : 0;
            circuit_row = param(p, end, "row", v, sizeof v) ? (int)strtol(v, NULL, 8) : 0;
            for (p = strstr(p, "<defect "); p && p < end && n_defects < MAX_DEFECTS;
                 p = strstr(p + 1, "<defect ")) {
                struct defect *d = &defects[n_defects++];
                d->id = attr(p, "id", v, sizeof v) ? atoi(v) : 0;
                d->saf = attr(p, "type", v, sizeof v) && strcasecmp(v, "SAF") == 0;
                d->col = octal(p, "col");
                d->row = octal(p, "row");
            }
            free(xml);
            return;
        }
        p = end;
    }
    die("unknown circuit ", id);
}

/* Next non-blank line of buf at *pos, trimmed; NULL at the end. */
static char *next_line(char *buf, size_t *pos)
{
    while (buf[*pos]) {
        char *line = buf + *pos;
        size_t n = strcspn(line, "\r\n");
        *pos += n + strspn(line + n, "\r\n");
        line[n] = 0;
        while (*line == ' ' || *line == '\t')
            line++;
        for (n = strlen(line); n > 0 && (line[n - 1] == ' ' || line[n - 1] == '\t'); n--)
            line[n - 1] = 0;
        if (*line)
            return line;
    }
    return NULL;
}

static void load_vectors(const char *path)
{
    char *buf = read_file(path), *line;
    size_t pos = 0;
    int declared, i;
    line = next_line(buf, &pos);
    if (!line || strncmp(line, ".VECTORS", 8) != 0)
        die(".VECTORS not found in ", path);
    declared = atoi(line + 8);
    if (declared < 0 || declared > MAX_VECTORS)
        die("bad number of vectors in ", path);
    while ((line = next_line(buf, &pos)) != NULL && strncmp(line, ".PATTERNS", 9) != 0)
        ;
    if (!line)
        die(".PATTERNS not found in ", path);
    for (n_vectors = 0; n_vectors < declared; n_vectors++) {
        unsigned value = 0;
        if ((line = next_line(buf, &pos)) == NULL)
            die("unexpected end of file ", path);
        for (i = 0; line[i]; i++) {
            if (line[i] != '0' && line[i] != '1')
                die("invalid vector: ", line);
            value = (value << 1) | (unsigned)(line[i] == '1');
        }
        vectors[n_vectors] = (unsigned char)(value & ((1u << n_inputs) - 1));
    }
    free(buf);
}

static unsigned outputs_of(unsigned char response)
{
    return (response >> 1) & ((1u << n_outputs) - 1);
}

static void print_inputs(FILE *f, unsigned value)
{
    int b;
    for (b = n_inputs - 1; b >= 0; b--)
        fputc((value >> b) & 1 ? '1' : '0', f);
}

static void run_single(const struct defect *d, int bicm)
{
    int v, b;
    for (v = 0; v < n_vectors; v++) {
        unsigned char good = device_response(circuit_row, circuit_col, bicm, vectors[v]);
        unsigned char bad = device_response(d->row, d->col, bicm, vectors[v]);
        unsigned diff = outputs_of(good) ^ outputs_of(bad);
        print_inputs(stdout, vectors[v]);
        for (b = n_outputs - 1; b >= 0; b--)
            printf(" %c%s", (outputs_of(bad) >> b) & 1 ? '1' : '0',
                   !bicm && ((diff >> b) & 1) ? "*" : "");
        printf(bicm ? " %s\n" : "\n", bad & 1 ? "Pass" : "Fail");
    }
}

static void run_all(const char *path, int saf_only, int bicm)
{
    static char table[MAX_VECTORS][MAX_DEFECTS + 1];
    char faults[MAX_DEFECTS + 1];
    int used[MAX_DEFECTS], m = 0, v, j, b, detected = 0;
    FILE *f;
    for (j = 0; j < n_defects; j++)
        if (!saf_only || defects[j].saf)
            used[m++] = j;
    memset(faults, 'X', m);
    faults[m] = 0;
    for (v = 0; v < n_vectors; v++) {
        unsigned char good = device_response(circuit_row, circuit_col, bicm, vectors[v]);
        for (j = 0; j < m; j++) {
            const struct defect *d = &defects[used[j]];
            unsigned char bad = device_response(d->row, d->col, bicm, vectors[v]);
            int hit = bicm ? !(bad & 1) : outputs_of(bad) != outputs_of(good);
            table[v][j] = hit ? '1' : 'X';
            if (hit)
                faults[j] = '1';
        }
        table[v][m] = 0;
    }
    for (j = 0; j < m; j++)
        detected += faults[j] == '1';

    if ((f = fopen(path, "w")) == NULL)
        die("cannot write file ", path);
    fprintf(f, "\n.VECTORS %d\n\n\n.PATTERNS\n\n", n_vectors);
    for (v = 0; v < n_vectors; v++) {
        unsigned out = outputs_of(device_response(circuit_row, circuit_col, bicm, vectors[v]));
        print_inputs(f, vectors[v]);
        for (b = n_outputs - 1; b >= 0; b--)
            fputc((out >> b) & 1 ? 'H' : 'L', f);
        fputc('\n', f);
    }
    fprintf(f, "\n.TABLE\n\n");
    for (v = 0; v < n_vectors; v++)
        fprintf(f, "%s\n", table[v]);
    fprintf(f, "\n.FAULTS\n\n%s\n\n.COVERAGE\n\n%d / %d = %.6f %%\n\n", faults, detected, m * 2,
            m ? 100.0 * detected / (m * 2) : 0.0);
    fclose(f);
    printf("%d of %d defects detected by %d vectors\n", detected, m, n_vectors);
}

int main(int argc, char **argv)
{
    char exe[4096], xml[4200], *slash;
    const char *circuit = NULL, *file = NULL, *single = NULL;
    int device = -1, mode = 0, bicm = 0, i;
    ssize_t n;

    if (argc == 2 && strcmp(argv[1], "-devlist") == 0) {
        printf("%s\n", DEVICE_NAME);
        return 0;
    }
    for (i = 1; i < argc; i++) {
        if (strcmp(argv[i], "-device") == 0 && i + 1 < argc)
            device = atoi(argv[++i]);
        else if (strcmp(argv[i], "-circuit") == 0 && i + 1 < argc)
            circuit = argv[++i];
        else if (strcmp(argv[i], "-all_defects") == 0)
            mode = 1;
        else if (strcmp(argv[i], "-saf_defects") == 0)
            mode = 2;
        else if (strcmp(argv[i], "-single_defect") == 0 && i + 1 < argc) {
            mode = 3;
            single = argv[++i];
        } else if (strcmp(argv[i], "-table") == 0 || strcmp(argv[i], "-quiet") == 0)
            ;
        else if (strcmp(argv[i], "-bicm") == 0)
            bicm = 1;
        else if (argv[i][0] != '-' && i == argc - 1)
            file = argv[i];
        else
            die("bad argument: ", argv[i]);
    }
    if (device != 0)
        die("no such device; see -devlist", NULL);
    if (!circuit || !mode || !file)
        die("usage: defsim -device N -circuit ID (-all_defects | -saf_defects | "
            "-single_defect ID -table -quiet) [-bicm] file.tst", NULL);

    n = readlink("/proc/self/exe", exe, sizeof exe - 1);
    exe[n > 0 ? n : 0] = 0;
    if ((slash = strrchr(exe, '/')) != NULL)
        *slash = 0;
    snprintf(xml, sizeof xml, "%s/../circuits/circuits.xml", exe);
    load_circuit(xml, circuit);
    load_vectors(file);

    if (mode == 3) {
        for (i = 0; i < n_defects && defects[i].id != atoi(single); i++)
            ;
        if (i == n_defects)
            die("unknown defect ", single);
        run_single(&defects[i], bicm);
    } else {
        run_all(file, mode == 2, bicm);
    }
    return 0;
}
