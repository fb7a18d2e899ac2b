package logger.iop.com.models;

parcelable Device;
