/*
 * Stand-in for the DefSim hardware: the behaviour of one device, shared by the jDefSim JNI
 * stand-in and the defsim command-line stand-in. Not the real device.
 *
 * Row 0 addresses the fault-free circuit; row k > 0 addresses a defect on bit t = (k - 1) % 8 and
 * the column gives its type: 0 stuck-at-0 and 1 stuck-at-1 on output t, 2 a bridge (wired AND)
 * between inputs t and t + 1, 3 a leakage at input t. Output bit i of the circuit is
 * NOT(in[i] AND in[i + 1]). Each response byte holds the outputs shifted left by one and, in
 * bit 0, the BiCM (Iddq) pass flag: 1 unless the defect draws quiescent current for that input.
 */
#ifndef DEVICE_MODEL_H
#define DEVICE_MODEL_H

#define STATUS_OK 0x00
#define STATUS_INVALID_HANDLE 0x01
#define STATUS_INVALID_ROW 0x04
#define STATUS_INVALID_COLUMN 0x08
#define STATUS_INVALID_INPUT 0x10
#define MAX_ROW 0x3F
#define MAX_COLUMN 3
#define MAX_PACKET 32

static unsigned circuit_outputs(unsigned in)
{
    return ~(in & (in >> 1)) & 0x7F;
}

static unsigned char device_response(int row, int column, int bicm, unsigned char input)
{
    unsigned in = input, out, pass = 1;
    int t = (row - 1) & 7;

    if (row == 0) {
        out = circuit_outputs(in);
    } else if (column <= 1) {
        unsigned good = circuit_outputs(in);
        out = column ? (good | (1u << t)) : (good & ~(1u << t));
        pass = out == good;
    } else if (column == 2) {
        unsigned a = (in >> t) & 1, b = (in >> (t + 1)) & 1;
        unsigned both = a & b;
        out = circuit_outputs((in & ~(3u << t)) | (both << t) | (both << (t + 1)));
        pass = a == b;
    } else {
        out = circuit_outputs(in);
        pass = !((in >> t) & 1);
    }
    return (unsigned char)(((out << 1) & 0xFE) | (bicm ? pass : 1));
}

#endif
