/*
 * Stand-in for the stargazing conditions server, which is not part of this tree: one small HTTP
 * server on localhost. From the requested position and date it computes sunrise, sunset, day length,
 * noon sun height and moon phase; the weather comes from stubs/server/places.csv (read from the
 * working directory), for the listed place nearest the position, whose name is the location.
 *
 * GET /conditions?lat=..&lon=..[&date=yyyy-MM-dd] (date defaults to today at the place)
 * Run by hand from the project's root: java -cp target/classes conditionsserver.ConditionsServer [port]
 */
package conditionsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConditionsServer
{
	private static final String DATA = "stubs/server/places.csv";
	/** Days since 1970-01-01 of the new moon of 2000-01-06 18:14 UTC */
	private static final double NEW_MOON = 10962 + (18 * 60 + 14) / 1440.0;
	private static final double SYNODIC_MONTH = 29.530588853;

	/** A listed place; each row holds one day's weather, the requested day first. */
	private record Place(String name, double latitude, double longitude, ZoneId zone, List<String[]> rows) {}

	private static HttpServer server;

	public static void main(String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}

	public static void start(int port) throws IOException
	{
		Map<String, Place> places = new LinkedHashMap<>();
		for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8))
		{
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] row = line.split(",");
			places.computeIfAbsent(row[0], name -> new Place(name, Double.parseDouble(row[1]), Double.parseDouble(row[2]), ZoneId.of(row[3]), new ArrayList<>())).rows().add(row);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/conditions", exchange -> answer(exchange, places.values()));
		server.start();
	}

	public static void stop()
	{
		server.stop(0);
	}

	/**
	 * A missing or non-numeric lat or lon, one out of range, or a bad date gets 400.
	 */
	private static void answer(HttpExchange exchange, Iterable<Place> places) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] parts = pair.split("=", 2);
			if (parts.length == 2)
				query.put(parts[0], parts[1]);
		}
		int status = 200;
		String body;
		try
		{
			double latitude = coordinate(query.get("lat"), 90);
			double longitude = coordinate(query.get("lon"), 180);
			Place nearest = null;
			double nearestCosine = -2;
			for (Place place : places)
			{
				// The cosine of the angle between the two positions: the largest is the nearest.
				double cosine = Math.sin(Math.toRadians(latitude)) * Math.sin(Math.toRadians(place.latitude()))
						+ Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(place.latitude())) * Math.cos(Math.toRadians(longitude - place.longitude()));
				if (cosine > nearestCosine)
				{
					nearest = place;
					nearestCosine = cosine;
				}
			}
			LocalDate date = query.containsKey("date") ? LocalDate.parse(query.get("date")) : LocalDate.now(nearest.zone());
			body = conditions(nearest, latitude, longitude, date);
		}
		catch (NumberFormatException | DateTimeException e)
		{
			status = 400;
			body = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static double coordinate(String text, double limit)
	{
		double value = Double.parseDouble(text == null ? "" : text);
		if (!(Math.abs(value) <= limit))
			throw new NumberFormatException("out of range: " + text);
		return value;
	}

	private static String conditions(Place place, double latitude, double longitude, LocalDate date)
	{
		StringBuilder forecast = new StringBuilder();
		for (int i = 1; i < place.rows().size(); i++)
			forecast.append(i > 1 ? "," : "").append(day(place.rows().get(i), latitude, longitude, date.plusDays(i), place.zone()));
		StringBuilder hourly = new StringBuilder();
		String[] hours = place.rows().get(0)[11].split(" ");
		for (int i = 0; i < hours.length; i++)
			hourly.append(i > 0 ? "," : "").append(String.format("{\"time\":\"%02d:00\",\"cloudiness\":%s}", i * 24 / hours.length, hours[i]));
		return "{\"location\":\"" + place.name() + "\",\"today\":" + day(place.rows().get(0), latitude, longitude, date, place.zone())
				+ ",\"forecast\":[" + forecast + "],\"hourly\":[" + hourly + "]}";
	}

	/**
	 * One day's JSON: the row's weather, and the sun and moon computed for the position and date.
	 * Sunrise and sunset are local times at the place, null (written as JSON null) when the sun
	 * stays up or down all day.
	 */
	private static String day(String[] row, double latitude, double longitude, LocalDate date, ZoneId zone)
	{
		// Declination and equation of time from the fractional year at noon (NOAA's approximations)
		double year = 2 * Math.PI / date.lengthOfYear() * (date.getDayOfYear() - 1);
		double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(year) - 0.032077 * Math.sin(year)
				- 0.014615 * Math.cos(2 * year) - 0.040849 * Math.sin(2 * year));
		double declination = 0.006918 - 0.399912 * Math.cos(year) + 0.070257 * Math.sin(year) - 0.006758 * Math.cos(2 * year)
				+ 0.000907 * Math.sin(2 * year) - 0.002697 * Math.cos(3 * year) + 0.00148 * Math.sin(3 * year);
		// Hour angle of sunrise: the sun's centre 0.833° below the horizon (refraction and its radius)
		double phi = Math.toRadians(latitude);
		double cosHourAngle = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(declination)) - Math.tan(phi) * Math.tan(declination);
		double noon = 720 - 4 * longitude - equationOfTime;
		String sunrise = null;
		String sunset = null;
		int dayLength = cosHourAngle > 1 ? 0 : 1440;
		if (Math.abs(cosHourAngle) <= 1)
		{
			double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
			sunrise = "\"" + localTime(date, noon - 4 * hourAngle, zone) + "\"";
			sunset = "\"" + localTime(date, noon + 4 * hourAngle, zone) + "\"";
			dayLength = (int) Math.round(8 * hourAngle);
		}
		double sunHeight = 90 - Math.abs(latitude - Math.toDegrees(declination));
		double age = (date.toEpochDay() + 0.5 - NEW_MOON) / SYNODIC_MONTH;
		double moonPhase = age - Math.floor(age);
		long moonIllumination = Math.round(50 * (1 - Math.cos(2 * Math.PI * moonPhase)));
		return String.format(Locale.ROOT, "{\"date\":\"%s\",\"cloudiness\":%s,\"dayTemperature\":%s,\"nightTemperature\":%s,"
				+ "\"windSpeed\":%s,\"windDirection\":\"%s\",\"visibility\":%s,\"humidity\":%s,\"sunrise\":%s,\"sunset\":%s,"
				+ "\"dayLength\":%d,\"sunHeight\":%.1f,\"moonPhase\":%.3f,\"moonIllumination\":%d}",
				date, row[4], row[5], row[6], row[7], row[8], row[9], row[10], sunrise, sunset, dayLength, sunHeight, moonPhase, moonIllumination);
	}

	/** Minutes after midnight UTC of the date, as HH:mm at the zone */
	private static String localTime(LocalDate date, double minutes, ZoneId zone)
	{
		return date.atStartOfDay(ZoneOffset.UTC).plusSeconds(Math.round(minutes * 60)).withZoneSameInstant(zone).format(DateTimeFormatter.ofPattern("HH:mm"));
	}
}
