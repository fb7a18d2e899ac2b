package logger.iop.com.parser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logger.iop.com.R;
import logger.iop.com.activities.GeneralActivity;
import logger.iop.com.activities.GenerateReportActivity;
import logger.iop.com.activities.ParserMultipleChartActivity;
import logger.iop.com.adapters.RTMAdapter;
import logger.iop.com.communication.ReceivedCommands;
import logger.iop.com.models.Session;

/**
 * Parses the session files handed in the "paths" extra (bare names are files of the app's
 * "CA Environmental Loggers" folder, absolute paths are used as they are) and lists them. The
 * public static arrays hold one index per parsed file, in the same order, for the chart and report
 * screens.
 *
 * <p>The .icp file, as the logger stores it. Numbers are big-endian, strings fixed-length, NUL-padded
 * UTF-8:
 * <pre>
 * header   protocole[4] "ICP1", App[4] "REC", "MAP" or "OBJ"
 * entries  dir:u16 elem:u16 len:u16 value[len], the logger's GATT directories, up to
 *          0xFFFF 0xFFFF 0x0000
 *   0x0001 0x0001 16  model name              0x0001 0x0002 4  model number (u32)
 *   0x0001 0x0003 32  comment                 0x0003 0x0001 4  clock offset (s32)
 *   0x0040 0x0008 100 session name            0x0040 0x0009 100 file name
 *   0x0040 0x0010 4   start (u32 Unix s)      0x0040 0x0011 4  stop (u32 Unix s)
 *   0x0040 0x0012 4   duration (u32 s)        0x0040 0x0013 4  period (u32 ms)
 *   0x0010 0x0008 2   channel number (u16)
 *   channel k (0..5) in directory 0x0020 + k:
 *   0x0001 64 quantity name, 0x0002 2 quantity code, 0x0020 32 unit name, 0x0021 2 unit code,
 *   0x0022 2 data format code, 0x0024 4 multiply factor (float32), 0x0025 4 over range (float32),
 *   0x0026 4 under range (float32)
 * data     REC: records of one value per channel in its data format; record n is at start + n*period
 *          MAP, OBJ: records of time (u32 Unix s) then one value per channel present, in slot order
 * </pre>
 * Data format codes: 0x2 u8, 0x3 s8, 0x8 u16, 0x9 s16, 0x10 u32, 0x11 s32, 0x20 u64, 0x21 s64,
 * 0x100 float32, 0x101 float64. A value is the raw number times the multiply factor. Unknown entries
 * are skipped by their length.
 */
public class ParsingActivity extends GeneralActivity {

    public static final String FOLDER = "CA Environmental Loggers";
    public static final int END_OF_ENTRIES = 0xFFFF;
    /** Points of the previews in the session grid, at most. */
    private static final int MAX_PREVIEW_POINTS = 500;

    public static FileStructure[] fileStructures = new FileStructure[0];
    public static Channel[][] channels = new Channel[0][];
    public static boolean[] isMaps = new boolean[0];
    public static boolean[] isObjs = new boolean[0];
    public static ArrayList<Measurement>[] measurementsArray;
    public static ArrayList<String> paths = new ArrayList<>();
    public static LineData[][] datas = new LineData[0][];
    public static LineData[][] sampledDatas = new LineData[0][];
    public static int samplingStepValue = 1;
    public static Session[] mSessionArray = new Session[0];

    private RecyclerView mList;
    private boolean showingMeasurements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetMainLayout(R.layout.activity_parsing);
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.sessions_list_title), null);
        Gen_SetBottombarFifthIcon(R.drawable.report_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ParsingActivity.this, GenerateReportActivity.class), REQUEST_EXIT);
            }
        });
        mList = (RecyclerView) findViewById(R.id.parsingList);
        mList.setLayoutManager(new LinearLayoutManager(this));

        parseFiles(getIntent().getStringArrayExtra("paths"));
        showSessions();
        if (paths.isEmpty()) {
            findViewById(R.id.noParsedSession).setVisibility(View.VISIBLE);
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Parses every file it can read and publishes the results in the static arrays; a file that
     * cannot be read is left out of all of them.
     */
    @SuppressWarnings("unchecked")
    private void parseFiles(String[] names) {
        List<File> files = new ArrayList<>();
        List<FileStructure> structures = new ArrayList<>();
        List<ArrayList<Measurement>> rows = new ArrayList<>();
        for (String name : names == null ? new String[0] : names) {
            File file = new File(name);
            if (!file.isAbsolute()) {
                file = new File(fileExternalStorag, FOLDER + File.separator + name);
            }
            ArrayList<Measurement> measurements = new ArrayList<>();
            try {
                structures.add(parse(Files.readAllBytes(file.toPath()), file.getName(), measurements));
                files.add(file);
                rows.add(measurements);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        int n = files.size();
        int longest = 0;
        for (FileStructure fs : structures) {
            longest = Math.max(longest, fs.measurementBundle.channels[0] == null ? 0 : fs.measurementBundle.channels[0].channelValues.size());
        }
        samplingStepValue = Math.max(1, (longest + MAX_PREVIEW_POINTS - 1) / MAX_PREVIEW_POINTS);

        fileStructures = structures.toArray(new FileStructure[n]);
        channels = new Channel[n][6];
        isMaps = new boolean[n];
        isObjs = new boolean[n];
        measurementsArray = (ArrayList<Measurement>[]) new ArrayList[n];
        paths = new ArrayList<>();
        datas = new LineData[n][6];
        sampledDatas = new LineData[n][6];
        mSessionArray = new Session[n];
        for (int i = 0; i < n; i++) {
            FileStructure fs = fileStructures[i];
            String name = files.get(i).getName();
            paths.add(files.get(i).getAbsolutePath());
            isObjs[i] = name.equals("objects.icp");
            isMaps[i] = name.startsWith("MAP");
            measurementsArray[i] = rows.get(i);
            mSessionArray[i] = fs.session;
            for (int k = 0; k < 6; k++) {
                channels[i][k] = fs.measurementBundle.channels[k] != null ? fs.measurementBundle.channels[k] : new Channel();
            }
            if (!isMaps[i] && !isObjs[i]) {
                for (int k = 0; k < fs.measurementBundle.channel_number; k++) {
                    datas[i][k] = lineData(channels[i][k].channelValues, 1);
                    sampledDatas[i][k] = lineData(channels[i][k].channelValues, samplingStepValue);
                }
            }
        }
    }

    /**
     * The values, one point every step of them, in the live charts' data set.
     */
    private static LineData lineData(List<Double> values, int step) {
        LineDataSet set = RTMAdapter.createSet();
        for (int k = 0; k * step < values.size(); k++) {
            set.addEntry(new Entry(k, values.get(k * step).floatValue()));
        }
        LineData data = new LineData();
        data.addDataSet(set);
        return data;
    }

    /**
     * Reads one .icp file (see the class comment). The records of a map or objects file go to rows.
     */
    public static FileStructure parse(byte[] data, String fileName, List<Measurement> rows) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        FileStructure fs = new FileStructure();
        fs.protocole = string(buffer, 4);
        fs.App = string(buffer, 4);
        fs.instrumentIdentification.Model_name = "";
        fs.session.setmName(fileName.replace(".icp", ""));
        fs.session.setFileName(fileName);
        int[] formats = new int[6];
        Long start = null, stop = null, duration = null;
        boolean channelNumberGiven = false;
        while (true) {
            int dir = buffer.getShort() & 0xFFFF;
            int elem = buffer.getShort() & 0xFFFF;
            int len = buffer.getShort() & 0xFFFF;
            if (dir == END_OF_ENTRIES && elem == END_OF_ENTRIES) {
                break;
            }
            int next = buffer.position() + len;
            fs.DEA_length = len;
            if (dir == 0x0001 && elem == 0x0001) {
                fs.instrumentIdentification.Model_name = string(buffer, len);
            } else if (dir == 0x0001 && elem == 0x0002) {
                fs.instrumentIdentification.Model_number = buffer.getInt();
            } else if (dir == 0x0001 && elem == 0x0003) {
                fs.instrumentIdentification.Comment = string(buffer, len);
            } else if (dir == 0x0003 && elem == 0x0001) {
                fs.realTimeClock.offset = buffer.getInt();
            } else if (dir == 0x0040 && elem == 0x0008) {
                fs.session.setmName(string(buffer, len));
            } else if (dir == 0x0040 && elem == 0x0009) {
                fs.session.setFileName(string(buffer, len));
            } else if (dir == 0x0040 && elem == 0x0010) {
                start = buffer.getInt() & 0xFFFFFFFFL;
            } else if (dir == 0x0040 && elem == 0x0011) {
                stop = buffer.getInt() & 0xFFFFFFFFL;
            } else if (dir == 0x0040 && elem == 0x0012) {
                duration = buffer.getInt() & 0xFFFFFFFFL;
            } else if (dir == 0x0040 && elem == 0x0013) {
                fs.session.setmStep((int) Math.max(1, (buffer.getInt() & 0xFFFFFFFFL) / 1000));
            } else if (dir == 0x0010 && elem == 0x0008) {
                fs.measurementBundle.channel_number = Math.min(6, buffer.getShort() & 0xFFFF);
                channelNumberGiven = true;
            } else if (dir >= 0x0020 && dir < 0x0026) {
                int k = dir - 0x0020;
                if (fs.measurementBundle.channels[k] == null) {
                    fs.measurementBundle.channels[k] = new Channel();
                    fs.measurementBundle.channels[k].quantity_multiply_factor = 1f;
                }
                Channel channel = fs.measurementBundle.channels[k];
                switch (elem) {
                    case 0x0001: channel.quantity_name = string(buffer, len); break;
                    case 0x0002: channel.quantity_code = Integer.toHexString(buffer.getShort() & 0xFFFF); break;
                    case 0x0020: channel.quantity_unit_name = string(buffer, len); break;
                    case 0x0021: channel.quantity_unit_code = Integer.toHexString(buffer.getShort() & 0xFFFF); break;
                    case 0x0022:
                        formats[k] = buffer.getShort() & 0xFFFF;
                        channel.unit_code_format = Integer.toHexString(formats[k]);
                        break;
                    case 0x0024:
                        float factor = buffer.getFloat();
                        channel.quantity_multiply_factor = factor == 0f ? 1f : factor;
                        break;
                    case 0x0025: channel.upper_range = buffer.getFloat(); break;
                    case 0x0026: channel.lower_range = buffer.getFloat(); break;
                    default: break;
                }
            }
            buffer.position(next);
        }

        Session session = fs.session;
        int step = session.getmStep();
        if ("REC".equals(fs.App)) {
            if (!channelNumberGiven) {
                fs.measurementBundle.channel_number = 0;
                while (fs.measurementBundle.channel_number < 6 && fs.measurementBundle.channels[fs.measurementBundle.channel_number] != null) {
                    fs.measurementBundle.channel_number++;
                }
            }
            int recordSize = 0;
            for (int k = 0; k < fs.measurementBundle.channel_number; k++) {
                recordSize += width(formats[k]);
            }
            int records = recordSize == 0 ? 0 : buffer.remaining() / recordSize;
            for (int n = 0; n < records; n++) {
                for (int k = 0; k < fs.measurementBundle.channel_number; k++) {
                    Channel channel = fs.measurementBundle.channels[k];
                    channel.channelValues.add(value(buffer, formats[k]) * channel.quantity_multiply_factor);
                }
            }
            long startSeconds = start == null ? 0 : start;
            session.setmStartDate(new Date(startSeconds * 1000L));
            long stopSeconds = stop != null ? stop : startSeconds + (long) Math.max(0, records - 1) * step;
            session.setmEndDate(new Date(stopSeconds * 1000L));
            session.setmDuration((int) (duration != null ? duration : stopSeconds - startSeconds));
        } else {
            DecimalFormat format = new DecimalFormat();
            format.setMaximumFractionDigits(2);
            format.setMinimumFractionDigits(2);
            int recordSize = 4;
            for (int k = 0; k < 6; k++) {
                recordSize += fs.measurementBundle.channels[k] == null ? 0 : width(formats[k]);
            }
            Date first = null, last = null;
            while (buffer.remaining() >= recordSize) {
                last = new Date((buffer.getInt() & 0xFFFFFFFFL) * 1000L);
                first = first == null ? last : first;
                Measurement measurement = new Measurement();
                measurement.Date = GeneralActivity.Gen_GetDateTimeFormatFromDate(null, last);
                String[] values = new String[6];
                for (int k = 0; k < 6; k++) {
                    Channel channel = fs.measurementBundle.channels[k];
                    values[k] = channel == null ? ""
                            : format.format(value(buffer, formats[k]) * channel.quantity_multiply_factor)
                            + channel.quantity_unit_name;
                }
                measurement.Value1 = values[0];
                measurement.Value2 = values[1];
                measurement.Value3 = values[2];
                measurement.Value4 = values[3];
                measurement.Value5 = values[4];
                measurement.Value6 = values[5];
                rows.add(measurement);
            }
            session.setmStartDate(start != null ? new Date(start * 1000L) : first != null ? first : new Date(0));
            session.setmEndDate(stop != null ? new Date(stop * 1000L) : last != null ? last : session.getmStartDate());
            session.setmDuration((int) ((session.getmEndDate().getTime() - session.getmStartDate().getTime()) / 1000));
        }
        return fs;
    }

    private static String string(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return ReceivedCommands.arrayToString(bytes);
    }

    /**
     * The size in bytes of a value in that data format.
     */
    static int width(int format) {
        switch (format) {
            case 0x2: case 0x3: return 1;
            case 0x8: case 0x9: return 2;
            case 0x10: case 0x11: case 0x100: return 4;
            case 0x20: case 0x21: case 0x101: return 8;
            default: throw new IllegalArgumentException("unknown data format " + format);
        }
    }

    private static double value(ByteBuffer buffer, int format) {
        switch (format) {
            case 0x2: return buffer.get() & 0xFF;
            case 0x3: return buffer.get();
            case 0x8: return buffer.getShort() & 0xFFFF;
            case 0x9: return buffer.getShort();
            case 0x10: return buffer.getInt() & 0xFFFFFFFFL;
            case 0x11: return buffer.getInt();
            case 0x20:
                long raw = buffer.getLong();
                return raw >= 0 ? raw : raw + 0x1p64;
            case 0x21: return buffer.getLong();
            case 0x100: return buffer.getFloat();
            case 0x101: return buffer.getDouble();
            default: throw new IllegalArgumentException("unknown data format " + format);
        }
    }

    private void showSessions() {
        showingMeasurements = false;
        mList.setAdapter(new SessionAdapter());
    }

    @Override
    public void onBackPressed() {
        if (showingMeasurements) {
            showSessions();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 1 from a child screen (home) closes this screen and goes on up.
        if (resultCode == 1) {
            setResult(1, null);
            finish();
        }
    }

    /**
     * One row a parsed file: its name, then its start and step for a recording, or its record count
     * for a map or objects file.
     */
    private class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView details;

            Holder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.txtName);
                details = (TextView) view.findViewById(R.id.txtFileDate);
                view.findViewById(R.id.checkDelete).setVisibility(View.GONE);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_check_row, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            final Session session = mSessionArray[position];
            holder.name.setText(session.getmName());
            if (isMaps[position] || isObjs[position]) {
                holder.details.setText(getString(isMaps[position] ? R.string.kind_map : R.string.kind_objects) + " - "
                        + getString(R.string.record_count, measurementsArray[position].size()));
            } else {
                holder.details.setText(getString(R.string.kind_recording) + " - "
                        + Gen_GetDateTimeFormatFromDate(ParsingActivity.this, session.getmStartDate()) + " - "
                        + getStepText(session.getmStep(), ParsingActivity.this));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMaps[position] || isObjs[position]) {
                        showingMeasurements = true;
                        mList.setAdapter(new MeasurementAdapter(ParsingActivity.this, measurementsArray[position]));
                    } else {
                        Intent intent = new Intent(ParsingActivity.this, ParserMultipleChartActivity.class);
                        intent.putExtra("currentPosition", position);
                        startActivityForResult(intent, REQUEST_EXIT);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSessionArray.length;
        }
    }
}
